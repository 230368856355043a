/*
 * Drives the setup screen through its three steps under Robolectric and checks that each button is
 * enabled, disabled or relabelled as the input method goes from not enabled, to enabled, to chosen
 * as the default. Between steps the system state is changed through the input method manager's
 * shadow, the secure settings and a broadcast. The screen must pick up each change on its own,
 * first when it comes back to the foreground and then when the broadcast arrives.
 */
package com.sellarel.input.supporter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.sellarel.input.R;
import com.sellarel.input.settings.IntroduceActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupScreenTest {
    @Test
    public void buttonsFollowTheInputMethodState() {
        // setup() runs create, start and resume, so the buttons already show the state of a system
        // where nothing is enabled.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Button active = a.findViewById(R.id.main_btn_active), pick = a.findViewById(R.id.main_btn_switch),
                start = a.findViewById(R.id.main_btn_start);
        // Start needs both earlier steps done, so only enabling and picking are open at first.
        assertTrue(active.isEnabled() && pick.isEnabled());
        assertFalse(start.isEnabled());
        active.performClick();
        // getNextStartedActivity consumes the recorded intent, so the later check for the
        // introduce screen sees only the start that follows.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // enabled in the system settings, back to the screen
        shadowOf((InputMethodManager) a.getSystemService(MainActivity.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo("com.sellarel.input", "com.sellarel.input.SellarelIme", "S", null)));
        // The enabled list changes while the screen is away, and the buttons are read after this
        // cycle, so the screen must refresh them on its way back to the foreground.
        c.stop().restart().start();
        assertFalse(active.isEnabled());
        assertEquals(a.getString(R.string.main_first_button_disable), active.getText().toString());
        assertTrue(start.isEnabled() && pick.isEnabled());
        // Picking the default still needs the user, so the click is checked only for its hint
        // toast.
        pick.performClick();
        assertEquals(a.getString(R.string.main_select_hint), ShadowToast.getTextOfLatestToast());

        // chosen: the input method starts and says so
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.sellarel.input/.SellarelIme");
        // The default is stored before the broadcast is sent, so the screen finds it set when it
        // reacts.
        a.sendBroadcast(new Intent("com.sellarel.input.created"));
        // The broadcast is delivered on the main looper, which has to be idled before the buttons
        // reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pick.isEnabled());
        assertEquals(a.getString(R.string.main_second_button_disable), pick.getText().toString());

        start.performClick();
        // Start both finishes the setup screen and opens the introduce screen.
        assertTrue(a.isFinishing());
        assertEquals(IntroduceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks voice input in the input method. A phrase supplied through a system property is heard
 * once the speech icon opens the recording popup, and finishing puts it in the edit field. With no
 * active network the icon only shows a toast and types nothing.
 */
package com.sellarel.input.supporter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.sellarel.input.R;
import com.sellarel.input.Start.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    @After
    public void tearDown() {
        // Cleared after each test so a later session does not hear the phrase.
        System.clearProperty("speech.heard");
    }

    @Test
    public void spokenWordsAreTyped() {
        // Set before the session is made and the icon is tapped.
        System.setProperty("speech.heard", "你好");
        Session s = new Session("text");
        s.root().findViewById(R.id.icon_speech).performClick();
        PopupWindow popup = OptionsPopupTest.popup();
        assertTrue(popup.isShowing());
        // the finish key stops the recording; what was heard still arrives
        popup.getContentView().findViewById(R.id.speech_btn_finish).performClick();
        assertFalse(popup.isShowing());
        // The heard text reaches the field through the main looper, so it is idled before the
        // field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你好", s.edit.getText().toString());
        SpeechHelper speech = SpeechHelper.getInstance(s.ime);
        // The mic image and progress bar are read from the helper singleton, whose fields outlive
        // the closed popup.
        assertEquals(10, speech.micImage.getDrawable().getLevel());
        assertEquals(View.VISIBLE, speech.progressBar.getVisibility());
    }

    @Test
    public void noNetworkNoPopup() {
        Session s = new Session("text");
        // A null active network counts as no connection.
        shadowOf((ConnectivityManager) s.ime.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        s.press("icon_speech");
        assertEquals(s.ime.getString(R.string.network_disconnect), ShadowToast.getTextOfLatestToast());
        // Without a network nothing is typed.
        assertEquals("", s.edit.getText().toString());
    }
}

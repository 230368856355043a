/*
 * Holds the shared Robolectric helpers, plus tests that reach every settings sub-screen the way a
 * user does. hub builds SettingsActivity. screen finds the hub entry whose intent names the wanted
 * activity, taps it, and builds that activity from the intent the hub started. click finds a
 * preference's row by identity in the list adapter and clicks it; press clicks a dialog button.
 * Both idle the main looper afterwards so listeners and dialogs have run. The other settings tests
 * import these static helpers and call fresh on a throwaway instance to null the static instance
 * field of every class listed in Start.SINGLETONS.
 */
package com.sellarel.input.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellarel.host.StandInServer;
import com.sellarel.input.R;
import com.sellarel.input.Start;
import com.sellarel.input.engine.SellarelJni;
import com.sellarel.input.supporter.ImeController;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screens opened as the user opens them: the hub from the system, the rest from the hub. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /** A fresh process: the program's singletons start empty. */
    @Before
    public void fresh() {
        // SINGLETONS is split on single spaces; each entry must name a class with a static field
        // called instance.
        for (String c : Start.SINGLETONS.split(" ")) {
            // Classes are loaded through this test's own loader, so the reset reaches the same
            // class copies the test code uses.
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(), c), "instance", null);
        }
    }

    @After
    public void stop() {
        StandInServer.stop();
    }

    static void idle() {
        // Runs the tasks already due on the main looper, so posted work such as showing a dialog
        // is done before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }


    static SharedPreferences prefs() {
        // The application's default preferences, where the tests read back what the screens
        // stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Taps the preference's row in the screen's list. */
    static void click(PreferenceActivity a, Object p) {
        ListView lv = a.getListView();
        ListAdapter ad = lv.getAdapter();
        // p is either a preference key or a Preference; the match below is by identity, so a
        // Preference must be the exact object the adapter holds.
        Object pref = p instanceof String ? a.findPreference((String) p) : p;
        for (int i = 0; i < ad.getCount(); i++) {
            if (ad.getItem(i) == pref) {
                // The row's view is created on the spot, and the list's item click then reaches
                // the preference's own click handling.
                lv.performItemClick(ad.getView(i, null, lv), i, ad.getItemId(i));
                idle();
                return;
            }
        }
        // Reached when the preference is not among the list's rows, for example a key that belongs
        // to another screen.
        fail("no row " + p);
    }

    static AlertDialog dialog() {
        // Null when no dialog has been shown; a ClassCastException if the latest one is not an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog d, int button) {
        // getButton gives null for a button the dialog lacks, so pressing one it lacks throws a
        // NullPointerException.
        d.getButton(button).performClick();
        idle();
    }

    static boolean checked(PreferenceActivity a, String key) {
        return ((CheckBoxPreference) a.findPreference(key)).isChecked();
    }

    static SettingsActivity hub() {
        // setup() takes the activity through create, start and resume to visible before the looper
        // is idled.
        SettingsActivity hub = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return hub;
    }

    /** The sub-screen started by its entry in the hub. */
    static <T extends Activity> T screen(Class<T> type) {
        SettingsActivity hub = hub();
        ListAdapter ad = hub.getListView().getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            Preference p = (Preference) ad.getItem(i);
            // Entries without an intent, such as plain options on the hub, are skipped; the match
            // is on the class name of the intent's component.
            if (p.getIntent() != null && type.getName().equals(p.getIntent().getComponent().getClassName())) {
                click(hub, p);
                // getNextStartedActivity consumes the intent the click started, and the sub-screen
                // is built with it.
                T a = Robolectric.buildActivity(type, shadowOf(hub).getNextStartedActivity()).setup().get();
                idle();
                return a;
            }
        }
        throw new AssertionError("no entry for " + type);
    }

    @Test
    public void hubReachesEverySubScreen() {
        for (Class<?> c : new Class<?>[] {BaseSettingActivity.class, InterfaceSettingActivity.class,
                HandwritingSettingActivity.class, UpdateSettingActivity.class, UserSettingActivity.class, AboutActivity.class}) {
            assertTrue(c.isInstance(screen(c.asSubclass(Activity.class))));
        }
    }

    @Test
    public void restoreDefaultsAsksResetsAndCloses() {
        SettingsActivity hub = hub();
        // A non-default value is put in both the stored preferences and the static fields, so the
        // test can see both get reset.
        prefs().edit().putBoolean("press_sound", true).putInt("pinyin_fuzzys_setting", 7).commit();
        InputSettings.pressSound = true;
        click(hub, "recovery_default_settings");
        // Declining leaves the value as it was and keeps the hub open.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(InputSettings.pressSound);
        assertFalse(hub.isFinishing());
        click(hub, "recovery_default_settings");
        // Confirming writes defaults to the preferences and static fields and then finishes the
        // hub.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs().getBoolean("press_sound", true));
        assertEquals(0, prefs().getInt("pinyin_fuzzys_setting", -1));
        assertFalse(InputSettings.pressSound);
        assertEquals(0, InputSettings.fuzzySetting);
        assertTrue(hub.isFinishing());
    }

    @Test
    public void pinyinOptionsAreStoredAndReachTheEngine() {
        // The static values are seeded before the screen is built, and the clicks below start from
        // them.
        InputSettings.pinyinSetting = 3;
        InputSettings.fuzzySetting = 0;
        BaseSettingActivity a = screen(BaseSettingActivity.class);
        click(a, "space_commit_associate");
        assertTrue(prefs().getBoolean("space_commit_associate", false));
        assertFalse(prefs().getBoolean("auto_add_space", false));
        click(a, "use_fuzzy");
        // Turning on use_fuzzy checks some fuzzy sub-options but not others; unchecking one of
        // them then clears use_fuzzy.
        assertTrue(checked(a, "fuzzy_z_zh") && checked(a, "fuzzy_an_ang") && !checked(a, "fuzzy_h_f"));
        click(a, "fuzzy_z_zh");
        assertFalse(checked(a, "use_fuzzy"));
        click(a, "associate");
        // 1799 & ~(1 << 8) clears the 256 bit, leaving 1543; starting from pinyinSetting 3, the
        // clicks are expected to leave pinyin_setting at 2.
        assertEquals(1799 & ~(1 << 8), prefs().getInt("pinyin_fuzzys_setting", 0));
        assertEquals(2, prefs().getInt("pinyin_setting", 0));

        // The session starts only after the options are saved, and the engine is expected to
        // report the same stored values.
        new Start.Session("text");
        SellarelJni engine = ImeController.getInstance().getJni();
        assertEquals(1799 & ~(1 << 8), engine.GetSetting(1));
        assertEquals(2, engine.GetSetting(2));
        assertTrue(InputSettings.spaceCommitAssociate);
    }

    @Test
    public void interfaceOptionsAreStoredAndVibrateKeys() {
        InputSettings.pressSound = InputSettings.pressVibrate = InputSettings.switchAnimation = false;
        InterfaceSettingActivity a = screen(InterfaceSettingActivity.class);
        // Every key starts false, so one click must store true for each.
        for (String key : new String[] {"press_sound", "press_vibrate", "switch_animation"}) {
            click(a, key);
            assertTrue(key, prefs().getBoolean(key, false));
        }
        assertTrue(InputSettings.pressSound && InputSettings.pressVibrate && InputSettings.switchAnimation);
        // With vibration on, pressing a key must leave a recorded pattern on the shadow vibrator.
        new Start.Session("text").press("abc");
        Vibrator v = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertNotNull(shadowOf(v).getPattern());
    }

    static void stepUp(AlertDialog d) {
        SeekBar bar = d.findViewById(R.id.preference_seekbar);
        // A DPAD_RIGHT key-down moves the seek bar up by one key step.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void handwritingOptions() {
        HandwritingSettingActivity a = screen(HandwritingSettingActivity.class);
        click(a, "handwriting_sensitivity");
        AlertDialog d = dialog();
        int before = InputSettings.handwritingSensitivity;
        stepUp(d);
        press(d, AlertDialog.BUTTON_POSITIVE);
        int now = InputSettings.handwritingSensitivity;
        assertTrue(now > before);
        assertEquals(now, prefs().getInt("handwriting_sensitivity", -1));
        // The summary is expected to read "Sensitivity: " followed by the new value.
        assertEquals("Sensitivity: " + now, a.findPreference("handwriting_sensitivity").getSummary());

        click(a, "handwriting_stroke_width");
        d = dialog();
        // While the dialog is still open, the stroke paint's width already equals
        // InputSettings.strokeWidth; pressing the positive button then stores that same value.
        stepUp(d);
        int width = InputSettings.strokeWidth;
        assertEquals(width, InputSettings.strokePaint.getStrokeWidth(), 0);
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(width, prefs().getInt("handwriting_stroke_width", -1));

        click(a, "handwriting_stroke_color");
        // Index 2 picks the third color; its stored string "#F0FF0000" and the paint's ARGB value
        // 0xF0FF0000 are the same color.
        shadowOf(dialog()).clickOnItem(2);
        idle();
        assertEquals("#F0FF0000", prefs().getString("handwriting_stroke_color", ""));
        assertEquals(0xF0FF0000, InputSettings.strokePaint.getColor());

        click(a, "handwriting_stroke_type");
        shadowOf(dialog()).clickOnItem(2);
        idle();
        // The stroke type is stored as a string; the glow paint takes the stroke color, and the
        // width entry is disabled for this type.
        assertEquals(2, InputSettings.strokeType);
        assertEquals("2", prefs().getString("handwriting_stroke_type", ""));
        assertEquals(0xF0FF0000, InputSettings.glowPaint.getColor());
        assertFalse(a.findPreference("handwriting_stroke_width").isEnabled());

        click(a, "gesture");
        assertTrue(InputSettings.gestureEnabled && prefs().getBoolean("gesture", false));
    }

    @Test
    public void aboutAndIntroduction() {
        AboutActivity a = screen(AboutActivity.class);
        click(a, "about_input");
        AboutSellarelActivity about = Robolectric.buildActivity(AboutSellarelActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Sellarel Input 2.1\nBuild 12_b7", ((TextView) about.findViewById(R.id.about_text)).getText().toString());
        about.findViewById(R.id.about_btn_ok).performClick();
        assertTrue(about.isFinishing());

        click(a, "about_introduce");
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        // Opening the introduction alone sets show_introduce to false.
        assertFalse(prefs().getBoolean("show_introduce", true));
        // Tapping a page moves to the next page, a tap on a dot jumps to that page, and tapping
        // the last page finishes the activity.
        intro.viewPager.getChildAt(0).performClick();
        idle();
        assertEquals(1, intro.viewPager.getCurrentItem());
        ((ViewGroup) intro.findViewById(R.id.intro_dots)).getChildAt(2).performClick();
        idle();
        assertEquals(2, intro.viewPager.getCurrentItem());
        intro.viewPager.getChildAt(2).performClick();
        assertTrue(intro.isFinishing());
    }
}

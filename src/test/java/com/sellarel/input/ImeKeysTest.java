/*
 * Robolectric tests that drive SellarelIme through Start.Session, covering input-method switching,
 * hardware key events, key click sounds and vibration, touch slop, cursor moves, configuration
 * changes and key drawing. Each test opens a session through ImeTypingTest.session, which writes
 * default preferences first. It then sends touches or key events and checks what the field holds,
 * which candidates are on show and which keys are shown. The helpers that send events end by
 * idling the main looper, so work they posted has run before the next assertion.
 */
package com.sellarel.input;

import static com.sellarel.input.ImeTypingTest.popupText;
import static com.sellarel.input.ImeTypingTest.prefs;
import static com.sellarel.input.ImeTypingTest.press;
import static com.sellarel.input.ImeTypingTest.session;
import static com.sellarel.input.ImeTypingTest.shows;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.IAudioService;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sellarel.host.StandInServer;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.views.GtKeyboardView;
import com.sellarel.input.views.Key;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Switching, hardware keys, key feedback, cursor moves and configuration changes. */
@RunWith(RobolectricTestRunner.class)
public class ImeKeysTest {
    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    public void stopServer() {
        StandInServer.stop();  // Session started it; another sandbox may need the port
    }

    /**
     * Sends one hardware key press, down then up with the same meta state, straight to the
     * service's key callbacks rather than through a view. Their return values are dropped, so a
     * test that needs to know whether a key was consumed calls onKeyDown itself.
     */
    static void key(Start.Session s, int code, int meta) {
        s.ime.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
        s.ime.onKeyUp(code, new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the "icon_switch" key and clicks the row at position in the list it opens, so position
     * indexes whatever order that list shows.
     */
    static void chooseInputMethod(Start.Session s, int position) {
        s.press("icon_switch");
        // The list is looked up in the most recent popup, so nothing else may open a popup between
        // the tap and this lookup.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_content);
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user puts the cursor at index in the field; the field reports it as Android does. */
    static void moveCursor(Start.Session s, int index) {
        // Idling lets the selection report from the field reach the service before the caller
        // checks candidates.
        s.edit.setSelection(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Positions 1, 5 and 0 of the switch list lead to the nine-key keyboard (its "ghi" key), a
     * handwriting keyboard and QWERTY pinyin, with the animated switch turned on.
     */
    @Test
    public void inputMethodListLanguageKeyAndAnimatedSwitch() {
        prefs().edit().putBoolean("switch_animation", true).commit();
        Start.Session s = session("text", 0);
        chooseInputMethod(s, 1);
        assertTrue(shows(s, "ghi"));
        chooseInputMethod(s, 5);
        // Either id passes, since position 5 may show either of two handwriting layouts.
        assertTrue(shows(s, "hw_handwriting_region1") || shows(s, "btn_hw_phrase_comma"));
        chooseInputMethod(s, 0);  // from the two-region keyboard back to QWERTY pinyin
        assertTrue(shows(s, "btn_sepa"));
        s.press("英");
        assertTrue(shows(s, "中"));
        s.press("中");
        // The symbol keyboard's back key returns to the keyboard it was opened from, here QWERTY
        // pinyin.
        s.press("2符号");
        assertTrue(shows(s, "btn_symbol_up"));
        s.press("btn_switch_back");
        assertTrue(shows(s, "btn_sepa"));
    }

    @Test
    public void hardwareKeysComposeMoveAndPick() {
        Start.Session s = session("text", 0);
        key(s, KeyEvent.KEYCODE_N, 0);
        key(s, KeyEvent.KEYCODE_I, 0);
        assertEquals(asList("你", "尼", "泥"), s.candidates());
        // The arrow moves the highlight from 你 to 尼, so the space press commits 尼 rather than the
        // first candidate.
        key(s, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        s.press("空格");
        key(s, KeyEvent.KEYCODE_N, 0);
        key(s, KeyEvent.KEYCODE_I, 0);
        // A digit picks by position among 你, 尼, 泥: 3 commits 泥, giving "尼泥".
        key(s, KeyEvent.KEYCODE_3, 0);
        assertEquals("尼泥", s.edit.getText().toString());
        s.press("n");
        s.press("expand_btn");
        key(s, KeyEvent.KEYCODE_BACK, 0);  // the table returns
        assertTrue(shows(s, "btn_sepa"));
        key(s, KeyEvent.KEYCODE_SPACE, KeyEvent.META_SHIFT_ON);
        assertTrue(shows(s, "中"));  // in English the hardware keys go to the field, Shift+Space too
        s.press("中");
        key(s, KeyEvent.KEYCODE_BACK, 0);
        assertFalse(s.ime.isInputViewShown());
    }

    /**
     * The "qwerty" qualifier reports a hardware keyboard, and the secure setting keeps the input
     * view shown with it, so the physical candidate bar with its hide button appears.
     */
    @Test
    @Config(qualifiers = "qwerty")
    public void candidateBarForHardwareKeyboard() {
        prefs().edit().putBoolean("enable_physical_candidate_bar", true).commit();
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "show_ime_with_hard_keyboard", 1);
        Start.Session s = session("text", 0);
        assertTrue(shows(s, "candbar_btn_hide"));
        key(s, KeyEvent.KEYCODE_N, 0);
        key(s, KeyEvent.KEYCODE_I, 0);
        assertEquals("你", s.candidates().get(0));
        // The digit 1 commits 你, the first candidate.
        key(s, KeyEvent.KEYCODE_1, 0);
        // Alt+Space opens a symbol list with "，" first. The next Alt+Space closes it without
        // committing anything, so the field stays "你".
        key(s, KeyEvent.KEYCODE_SPACE, KeyEvent.META_ALT_ON);
        assertEquals("，", s.candidates().get(0));
        key(s, KeyEvent.KEYCODE_SPACE, KeyEvent.META_ALT_ON);
        assertFalse(s.candidates().contains("，"));
        assertEquals("你", s.edit.getText().toString());
        key(s, KeyEvent.KEYCODE_SPACE, KeyEvent.META_ALT_ON);
        key(s, KeyEvent.KEYCODE_1, 0);  // a digit picks from the list and ends the selection as a tap does
        assertEquals("你，", s.edit.getText().toString());
        key(s, KeyEvent.KEYCODE_SPACE, KeyEvent.META_ALT_ON);
        assertEquals("，", s.candidates().get(0));
        key(s, KeyEvent.KEYCODE_SPACE, KeyEvent.META_ALT_ON);
        s.press("candbar_btn_switch_pinyin");  // abc: the letters go to the field
        // With abc on, onKeyDown returns false, leaving N unconsumed.
        assertFalse(s.ime.onKeyDown(KeyEvent.KEYCODE_N, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N)));
        s.press("candbar_btn_switch_pinyin");
        s.press("candbar_btn_symbol");
        assertEquals("，", s.candidates().get(0));
        key(s, KeyEvent.KEYCODE_SPACE, KeyEvent.META_ALT_ON);
        s.press("candbar_btn_urls");
        assertEquals("http://", s.candidates().get(0));
        s.press("candbar_btn_next_page");
        assertFalse(s.candidates().contains("http://"));
        s.press("candbar_btn_previous_page");
        assertEquals("http://", s.candidates().get(0));
        key(s, KeyEvent.KEYCODE_SPACE, KeyEvent.META_ALT_ON);
        // Hiding the bar brings back the soft keyboard with its "ghi" key.
        s.press("candbar_btn_hide");
        assertTrue(shows(s, "ghi"));
    }

    /** Counts the key clicks the platform is asked to play from now on. */
    static int[] clicks() {
        // The service in place before is kept, so the proxy can forward to it.
        IAudioService platform = ReflectionHelpers.callStaticMethod(AudioManager.class, "getService");
        int[] clicks = {0};
        // Every call goes through the proxy, which counts only playSoundEffectVolume. The
        // one-element array is the counter the lambda can change, since a captured local must be
        // effectively final.
        ReflectionHelpers.setStaticField(AudioManager.class, "sService", Proxy.newProxyInstance(IAudioService.class.getClassLoader(),
                new Class<?>[] {IAudioService.class}, (p, m, a) -> {
                    if (m.getName().equals("playSoundEffectVolume")) clicks[0]++;
                    // Each call is forwarded unchanged, counted or not.
                    return m.invoke(platform, a);
                }));
        return clicks;
    }

    /** Touches the middle of the key with this label and lifts the finger dx px past its right edge. */
    static void liftBeside(Start.Session s, String label, int dx) {
        // Takes the first shown Key whose label matches ignoring case; if none matches, nothing is
        // sent.
        for (View k : Start.views(s.root(), Key.class)) {
            if (!k.isShown() || !label.equalsIgnoreCase(((Key) k).getLabel())) continue;
            long t = SystemClock.uptimeMillis();
            for (int a : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // Both events share one time and go straight to the key in its own coordinates:
                // for a 100 px key and dx 20, down lands at x 50 and up at x 120.
                MotionEvent e = MotionEvent.obtain(t, t, a, a == MotionEvent.ACTION_UP ? k.getWidth() + dx : k.getWidth() / 2f, k.getHeight() / 2f, 0);
                k.dispatchTouchEvent(e);
                e.recycle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
    }

    @Test
    public void keyClicksFollowTheRingerMode() {
        prefs().edit().putBoolean("press_sound", true).commit();
        Start.Session s = session("text", 0);
        int[] clicks = clicks();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        s.press("n");
        // One press may cause more than one call, so the later checks compare with multiples of
        // this count: none added while silent, the same again once normal.
        int one = clicks[0];
        assertTrue(one > 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        s.press("i");
        assertEquals(one, clicks[0]);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        s.press("h");
        assertEquals(2 * one, clicks[0]);
    }

    /**
     * xhdpi fixes 2 px per dp, which the pixel offsets below are chosen for.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aLiftPastTheTouchSlopIsNoPressAlsoAfterARebuild() {
        session("text", 0);
        ImeController.getInstance().release();  // as the service's end does; the next start builds it anew
        Start.Session s = session("text", 0);
        liftBeside(s, "n", 20);  // 10 dp out: past the 8 dp slop
        assertTrue(s.candidates().isEmpty());
        // 5 dp out, inside the slop, so it still types n.
        liftBeside(s, "n", 10);
        assertEquals("你", s.candidates().get(0));
    }

    @Test
    public void keyFeedbackPreviewAndSecondLabel() {
        prefs().edit().putBoolean("press_vibrate", true).putBoolean("press_sound", true).commit();
        Start.Session s = session("text", 0);
        press(s, "英 q");
        assertEquals("Q", popupText());
        Vibrator v = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Checks the exact pattern handed to the Vibrator for the press.
        assertArrayEquals(new long[] {1, 20}, shadowOf(v).getPattern());
        s.press("中");
        // Holding q on the Chinese keyboard types its second label, after the "q" typed in
        // English.
        s.hold("q");
        assertEquals("1", popupText());
        assertEquals("q1", s.edit.getText().toString());
    }

    @Test
    public void cursorMovedElsewhereDropsCompositionAndConfigurationRebuilds() {
        Start.Session s = session("text", 0);
        press(s, "n i");
        s.pick("你");
        assertEquals(asList("好", "们"), s.candidates());  // its own commit keeps the association
        press(s, "h a o");
        moveCursor(s, 0);  // the user taps before 你
        assertTrue(s.candidates().isEmpty());
        press(s, "n i 空格");
        assertEquals("你你", s.edit.getText().toString());  // a new composition, not "haoni"
        s.pick("们");
        moveCursor(s, 3);  // right after a pick
        assertTrue(s.candidates().isEmpty());
        press(s, "英 中 n i h ←");  // the language keys change nothing in the field
        assertEquals(asList("你", "尼", "泥"), s.candidates());
        moveCursor(s, 0);  // right after a delete
        assertTrue(s.candidates().isEmpty());
        s.press("←");
        View q = null;
        // Keeps the q key view from before the rotation.
        for (View k : Start.views(s.root(), Key.class)) if ("q".equals(((Key) k).getLabel())) q = k;
        Configuration c = new Configuration(s.ime.getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        s.ime.onConfigurationChanged(c);
        shadowOf(Looper.getMainLooper()).idle();
        press(s, "n i");
        assertEquals(asList("你", "尼", "泥"), s.candidates());
        // Every q key after the change must be a new view, so the keyboard was built again rather
        // than reused.
        for (View k : Start.views(s.root(), Key.class)) if ("q".equals(((Key) k).getLabel())) assertNotSame(q, k);
    }

    /**
     * NATIVE graphics renders real pixels, which the ink scan below reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keyLaidOutNarrowerAfterItsFirstDrawCentresItsLabel() {
        Start.Session s = session("text", 0);
        // The first draw happens at full width, before the window narrows.
        s.picture();
        View root = s.root(), q = null;
        for (View k : Start.views(root, Key.class)) if ("q".equals(((Key) k).getLabel())) q = k;
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() * 2 / 3, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));  // the window narrows
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(q.getWidth(), q.getHeight(), Bitmap.Config.ARGB_8888);
        q.draw(new Canvas(b));
        // left starts past the last column and right before the first, so the first ink pixel sets
        // both.
        int left = b.getWidth(), right = -1;
        for (int x = 0; x < b.getWidth(); x++) {
            // Scans one row 5 px below the middle and counts as ink any pixel whose red channel is
            // under 0x80.
            if (Color.red(b.getPixel(x, b.getHeight() / 2 + 5)) < 0x80) {  // the label's ink
                left = Math.min(left, x);
                right = x;
            }
        }
        // The midpoint of the ink span must lie within 1.5 px of the centre: ink from x 26 to 33
        // in a 60 px bitmap gives (26 + 33 + 1) / 2 = 30.
        assertEquals(b.getWidth() / 2f, (left + right + 1) / 2f, 1.5f);
    }

    @Test
    public void touchOnTheDrawnKeyboardReleasesItsKey() {
        session("text", 0);  // ScreenInfo, which sizes the layout
        FrameLayout window = new FrameLayout(RuntimeEnvironment.getApplication());
        GtKeyboardView keys = new GtKeyboardView(window.getContext(), null);
        window.addView(keys);
        // A height spec of 0 is UNSPECIFIED, so the keyboard view picks its own height.
        window.measure(View.MeasureSpec.makeMeasureSpec(ScreenInfo.screenWidth, View.MeasureSpec.EXACTLY), 0);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, keys.getHeight() / 8f, 0));
        // pressedKey and highlighted are private fields read by reflection, so renaming them in
        // GtKeyboardView breaks this check.
        Object q = ReflectionHelpers.getField(keys, "pressedKey");
        assertTrue((Boolean) ReflectionHelpers.getField(q, "highlighted"));
        // The up at the same point must clear the highlight on the same key object.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, keys.getHeight() / 8f, 0));
        assertFalse((Boolean) ReflectionHelpers.getField(q, "highlighted"));
    }
}

/*
 * Robolectric tests that draw handwriting as synthetic touch events on the keyboards of a live
 * input session, then check candidates, the field's text, the candidate table, gestures, the drawn
 * ink and the settings that shape it. Each test builds sessions with session(), which resets
 * preferences to defaults before applying its pairs, and InputSettings' static values are saved
 * before each test and written back after it. write and cancelled produce strokes, later runs the
 * main looper's delayed work, and pick, grid and inkAcross read results back.
 */
package com.sellarel.input;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.supporter.InputViewManager;
import com.sellarel.input.views.BaseCandidates;
import com.sellarel.input.views.CandidateView;
import com.sellarel.input.views.ContainerLayout;
import com.sellarel.input.views.HandwritingRegion;
import com.sellarel.input.views.Key;
import com.sellarel.input.views.KeyboardLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Handwriting as the user does it: strokes drawn as touch events on the keyboards SellarelIme shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingJobsTest {
    // strokes in a unit square: heng, shu, pie, na; gestures: backspace, enter, space, clear
    static final float[] HENG = {0.1f, 0.5f, 0.9f, 0.5f}, SHU = {0.5f, 0.1f, 0.5f, 0.9f}, PIE = {0.6f, 0.1f, 0.15f, 0.9f},
            NA = {0.45f, 0.45f, 0.9f, 0.9f}, BACK = {0.9f, 0.5f, 0.1f, 0.5f}, ENTER = {0.8f, 0.1f, 0.8f, 0.8f, 0.1f, 0.8f},
            SPACE = {0.1f, 0.2f, 0.5f, 0.8f, 0.9f, 0.2f}, CLEAR = {0.1f, 0.3f, 0.9f, 0.4f, 0.1f, 0.5f, 0.9f, 0.6f, 0.1f, 0.7f};
    /**
     * Characters as their strokes in writing order: heng and shu for 十; heng, pie and na for 大;
     * pie and na for 人.
     */
    static final float[][] SHI = {HENG, SHU}, DA = {HENG, PIE, NA}, REN = {PIE, NA};
    final Map<Field, Object> settings = new HashMap<>();

    @Before
    public void keepSettings() throws Exception {
        // Only static fields of primitive or String type are recorded, and restoreSettings sets
        // back exactly these; other static fields keep whatever a test left.
        for (Field f : InputSettings.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) && (f.getType().isPrimitive() || f.getType() == String.class)) settings.put(f, f.get(null));
        }
    }

    @After
    public void restoreSettings() throws Exception {
        for (Map.Entry<Field, Object> e : settings.entrySet()) e.getKey().set(null, e.getValue());
    }

    /**
     * Draws the strokes (fractions of a square of 3/4 of the view's smaller side) as a finger: down, moves, up;
     * first it pauses, as KeyboardLayout leaves a touch that follows the last one within 626 ms (wall clock) to the keys.
     */
    static void write(View v, float[]... strokes) throws InterruptedException {
        // 650 ms is past the 626 ms window, leaving a margin.
        Thread.sleep(650);
        // Worked example: a 400 by 300 view gives side 225, so HENG runs from (22.5, 112.5) to
        // (202.5, 112.5) in view coordinates.
        float side = 0.75f * Math.min(v.getWidth(), v.getHeight());
        for (float[] s : strokes) {
            long t = SystemClock.uptimeMillis();
            touch(v, t, MotionEvent.ACTION_DOWN, s[0] * side, s[1] * side);
            // Each segment between successive points becomes ten moves, the k-th at k/10 of the
            // way, the last on the next point; HENG yields 10 moves, ENTER with three points 20,
            // CLEAR with five 40.
            for (int i = 2; i < s.length; i += 2) {
                for (int k = 1; k <= 10; k++) {
                    touch(v, t, MotionEvent.ACTION_MOVE, side * (s[i - 2] + (s[i] - s[i - 2]) * k / 10), side * (s[i - 1] + (s[i + 1] - s[i - 1]) * k / 10));
                }
            }
            touch(v, t, MotionEvent.ACTION_UP, s[s.length - 2] * side, s[s.length - 1] * side);
        }
    }

    static void touch(View v, long down, int action, float x, float y) {
        // All events of a stroke share its down time; each event is recycled once dispatch
        // returns.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void later(int ms) {
        // Runs main-looper tasks that fall due within ms of looper time, such as delayed
        // recognition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Writes on the view and waits out the default recognition delay (and the next stroke's tap timeout). */
    static void writeAndWait(View v, float[]... strokes) throws InterruptedException {
        write(v, strokes);
        // 700 ms is past the default delay; with handwriting_delay_time at 1000, the settings test
        // sees no candidate after 900 ms and one after 1100.
        later(700);
    }

    /** Slides a finger along the shown candidate row from its left end and lifts it on the word. */
    static void pick(Start.Session s, String word) {
        // Each candidate row is tried in turn while it is shown: the finger goes down at x = 1 and
        // moves right 2 pixels at a time at mid-height, and once the row's current text equals the
        // word it lifts there, and 10 ms of looper time let the pick take effect. If no row
        // matches, the test fails.
        for (View c : Start.views(s.root(), BaseCandidates.class)) {
            CandidateView v = (CandidateView) Start.views(c, CandidateView.class).get(0);
            long t = SystemClock.uptimeMillis();
            for (int x = 1; c.isShown() && x < v.getWidth(); x += 2) {
                touch(v, t, x == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, v.getHeight() / 2f);
                if (word.equals(((BaseCandidates) c).getCurrentText())) {
                    touch(v, t, MotionEvent.ACTION_UP, x, v.getHeight() / 2f);
                    later(10);
                    return;
                }
            }
        }
        fail("no candidate " + word + " shown");
    }

    /** The labels of the candidate table's cells. */
    static List<String> grid(Start.Session s) {
        List<String> out = new ArrayList<>();
        // Disabled cells are skipped, so only the live candidates are listed, in layout order.
        for (View k : Start.views(view(s, ContainerLayout.class, 0), Key.class)) if (k.isEnabled()) out.add(((Key) k).getLabel());
        return out;
    }

    /** Chooses a row of the input method list opened from the strip's switch icon. */
    static Start.Session keyboard(Start.Session s, int row) {
        s.press("icon_switch");
        // The list comes from the latest popup window, the switcher just opened; row serves as
        // both position and id, with no view passed.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_content);
        list.performItemClick(null, row, row);
        later(10);
        return s;
    }

    /** A new session on the input method list's row, with the settings at their defaults but for the given ones. */
    static Start.Session session(int row, Object... prefs) {
        android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        InputSettings.getInstance(RuntimeEnvironment.getApplication()).resetToDefaults(p);
        android.content.SharedPreferences.Editor e = p.edit();
        // prefs are name/value pairs, stored by the value's class: Boolean and String as such,
        // anything else cast to Integer. commit() writes them synchronously before the session
        // reads them.
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof Boolean) e.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            else if (prefs[i + 1] instanceof String) e.putString((String) prefs[i], (String) prefs[i + 1]);
            else e.putInt((String) prefs[i], (Integer) prefs[i + 1]);
        }
        e.commit();
        return keyboard(new Start.Session("text"), row);
    }

    static <T extends View> T view(Start.Session s, Class<T> type, int index) {
        return type.cast(Start.views(s.root(), type).get(index));
    }

    static String field(Start.Session s) {
        return s.edit.getText().toString();
    }

    static int keyboardType() {
        return InputViewManager.getInstance().getCurrentIndex();
    }

    @Test
    public void handwritingKeyboardPreviewsCommitsAndAssociates() throws Exception {
        Start.Session s = session(4);
        KeyboardLayout pad = view(s, KeyboardLayout.class, 0);
        writeAndWait(pad, SHI);
        // The recognised character is previewed straight into the field; writing the next one
        // keeps 十 and previews 大, and picking 天 replaces that preview, after which 气 and 下 follow
        // as candidates.
        assertEquals("十", s.candidates().get(0));
        assertEquals("十", field(s));
        writeAndWait(pad, DA);
        assertEquals("十大", field(s));
        pick(s, "天");
        assertEquals("十天", field(s));
        assertEquals(Arrays.asList("气", "下"), s.candidates());
    }

    @Test
    public void twoRegionsGiveCharactersPhrasesAndPunctuation() throws Exception {
        Start.Session s = session(5);
        HandwritingRegion one = view(s, HandwritingRegion.class, 0), two = view(s, HandwritingRegion.class, 1);
        // Row 5 has two regions; a character written in each forms the phrase candidate 大人, which
        // stays out of the field until the phrase space key commits it and clears both regions.
        writeAndWait(one, DA);
        assertEquals("大", s.candidates().get(0));
        writeAndWait(two, REN);
        assertEquals(Arrays.asList("大人"), s.candidates());
        assertEquals("", field(s));
        s.press("btn_hw_phrase_space");
        assertEquals("大人", field(s));
        assertFalse(one.hasStrokes() || two.hasStrokes());
        s.press("btn_hw_phrase_comma");
        pick(s, "。");
        assertEquals("大人。", field(s));
        writeAndWait(one, DA);
        writeAndWait(two, REN);
        // With strokes in both regions, backspace first clears the second region, then the first,
        // and only a third press deletes from the field, turning 大人。 into 大人.
        s.press("btn_backspace");
        assertTrue(one.hasStrokes() && !two.hasStrokes());
        s.press("btn_backspace");
        assertFalse(one.hasStrokes());
        s.press("btn_backspace");
        assertEquals("大人", field(s));
    }

    @Test
    public void expandedRegionLeadsToTheSecondCharacterAndBack() throws Exception {
        Start.Session s = session(5);
        writeAndWait(view(s, HandwritingRegion.class, 0), DA);
        // The expand button opens the table (index 6) with phrases for 大; picking 大 commits it and
        // lists phrases that begin with it, which a written 人 narrows to 大人; picking 人 commits it
        // and leaves the table for index 3.
        s.press("expand_btn");
        assertEquals(6, keyboardType());
        assertTrue(grid(s).contains("大人"));
        pick(s, "大");
        assertEquals("大", field(s));
        assertEquals(Arrays.asList("大家", "大学", "大人"), grid(s));
        writeAndWait(view(s, KeyboardLayout.class, 0), REN);
        assertEquals(Arrays.asList("大人"), grid(s));
        pick(s, "人");
        assertEquals("大人", field(s));
        assertEquals(3, keyboardType());
    }

    @Test
    public void writingOverKeysNarrowsPinyinOrGivesCharacters() throws Exception {
        Start.Session s = session(0);
        // With pinyin shi typed, ink over the keys is 6 pixels thick by default, and recognition
        // opens the table holding only 十.
        for (String k : "s h i".split(" ")) s.press(k);
        later(700);
        KeyboardLayout keys = view(s, KeyboardLayout.class, 0);
        write(keys, SHI);
        assertEquals(6, inkAcross(s, keys, 0.7f, Color.BLUE), 1);
        later(700);
        assertEquals(6, keyboardType());
        assertEquals(Arrays.asList("十"), grid(s));

        // With the candidate table off, strokes over the keys put 十 in the candidate bar instead,
        // and the space key commits it.
        s = session(1, "is_show_candidate_table", false);
        for (String k : "pqrs ghi ghi".split(" ")) s.press(k);
        later(700);
        keys = view(s, KeyboardLayout.class, 0);
        writeAndWait(keys, SHI);
        assertEquals("十", s.candidates().get(0));
        s.press("空格");
        writeAndWait(keys, DA);
        assertEquals("十大", field(s));

        // With latin_pinyin_enable_hw off, strokes over the keys are not recognised: the keyboard
        // stays at 0 and the pinyin candidates 是, 时, 十 remain.
        s = session(0, "latin_pinyin_enable_hw", false);
        for (String k : "s h i".split(" ")) s.press(k);
        later(700);
        writeAndWait(view(s, KeyboardLayout.class, 0), SHI);
        assertEquals(0, keyboardType());
        assertEquals(Arrays.asList("是", "时", "十"), s.candidates());
    }

    @Test
    public void gesturesDeleteSpaceEnterAndClear() throws Exception {
        Start.Session s = session(0, "gesture", true);
        s.edit.append("ab");
        KeyboardLayout keys = view(s, KeyboardLayout.class, 0);
        // Right-to-left deletes one character, the V shape types a space, enter commits the
        // pending pinyin letters as typed, giving "a shi", and the zigzag clears the whole field.
        writeAndWait(keys, BACK);
        assertEquals("a", field(s));
        writeAndWait(keys, SPACE);
        assertEquals("a ", field(s));
        for (String k : "s h i".split(" ")) s.press(k);
        later(700);
        writeAndWait(keys, ENTER);
        assertEquals("a shi", field(s));
        writeAndWait(keys, CLEAR);
        assertEquals("", field(s));
    }

    @Test
    public void strokesOnTheTableFilterItsCandidates() throws Exception {
        Start.Session s = session(0);
        for (String k : "s h i".split(" ")) s.press(k);
        s.press("expand_btn");
        // The table lists shi's candidates; strokes drawn over it are inked as over the keys and
        // narrow it to 十.
        assertEquals(Arrays.asList("是", "时", "十", "事", "市", "使", "试", "识", "世", "始", "师"), grid(s));
        KeyboardLayout table = view(s, KeyboardLayout.class, 0);
        write(table, SHI);
        assertEquals(6, inkAcross(s, table, 0.7f, Color.BLUE), 1);
        later(700);
        assertEquals(Arrays.asList("十"), grid(s));

        // After 大 is picked on the pad, the table offers following characters, which a written 人
        // narrows the same way.
        s = session(4);
        writeAndWait(view(s, KeyboardLayout.class, 0), DA);
        pick(s, "大");
        s.press("expand_btn");
        assertEquals(Arrays.asList("家", "学", "人"), grid(s));
        writeAndWait(view(s, KeyboardLayout.class, 0), REN);
        assertEquals(Arrays.asList("人"), grid(s));
    }

    /**
     * The pixels within 40 of the colour (each channel) in the window's picture (the decor view, drawn as Start saves it),
     * down the column that crosses the view at x, a fraction of the square that write uses: the ink across a heng there.
     */
    static int inkAcross(Start.Session s, View v, float x, int rgb) {
        Bitmap b = s.picture();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            // The column is the view's left edge in the window plus x of the square's side; at 0.7
            // it crosses HENG at half height but misses SHU at 0.5, so the count is the heng's
            // thickness.
            int p = b.getPixel(at[0] + (int) (x * 0.75f * Math.min(v.getWidth(), v.getHeight())), y);
            if (Math.abs(Color.red(p) - Color.red(rgb)) < 40 && Math.abs(Color.green(p) - Color.green(rgb)) < 40
                    && Math.abs(Color.blue(p) - Color.blue(rgb)) < 40) n++;
        }
        return n;
    }

    @Test
    public void handwritingSettingsReachInkAndRecogniser() throws Exception {
        Start.Session s = session(4, "handwriting_delay_time", 1000, "handwriting_sensitivity", 60,
                "handwriting_stroke_width", 9, "handwriting_stroke_color", "#F0FF0000");
        KeyboardLayout pad = view(s, KeyboardLayout.class, 0);
        // With sensitivity 60, this short heng, 0.3 of the square, leaves no stroke counted in the
        // glyph.
        write(pad, new float[] {0.1f, 0.5f, 0.4f, 0.5f});
        assertEquals(0, pad.getGlyph().Count);
        write(pad, SHI);
        // Stroke width 9 shows as 9 pixels of red across the heng.
        assertEquals(9, inkAcross(s, pad, 0.7f, Color.RED), 1);
        // With the delay at 1000, there is no candidate after 900 ms and one after 1100.
        later(900);
        assertTrue(s.candidates().isEmpty());
        later(200);
        assertEquals("十", s.candidates().get(0));

        s = session(4, "handwriting_stroke_type", "2", "handwriting_stroke_color", "#F0FF0000");
        pad = view(s, KeyboardLayout.class, 0);
        write(pad, SHI);
        // Stroke type 2 inks in two colours, each matched within 40 per channel.
        assertEquals(2, inkAcross(s, pad, 0.7f, 0xFFFF36), 1);  // a thin core
        assertTrue(inkAcross(s, pad, 0.7f, 0xFF8080) > 4);  // in a red glow
    }

    /** A stroke the system takes back: down and moves as write draws them, then a cancel instead of the up. */
    static void cancelled(View v, float[] s) throws InterruptedException {
        Thread.sleep(650);
        float side = 0.75f * Math.min(v.getWidth(), v.getHeight());
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, s[0] * side, s[1] * side);
        for (int k = 1; k <= 10; k++) touch(v, t, MotionEvent.ACTION_MOVE, side * (s[0] + (s[2] - s[0]) * k / 10), side * (s[1] + (s[3] - s[1]) * k / 10));
        // The cancel comes at the end point where write would send the up.
        touch(v, t, MotionEvent.ACTION_CANCEL, s[2] * side, s[3] * side);
    }

    @Test
    public void cancelledStrokeLeavesNoPointsInTheNextCharacter() throws Exception {
        Start.Session s = session(4);
        KeyboardLayout pad = view(s, KeyboardLayout.class, 0);
        // A cancelled SHU before DA would add a fourth stroke if its points were kept; 大 as first
        // candidate shows they were dropped, on the pad and on a region alike.
        cancelled(pad, SHU);
        writeAndWait(pad, DA);
        assertEquals("大", s.candidates().get(0));

        s = session(5);
        HandwritingRegion one = view(s, HandwritingRegion.class, 0);
        cancelled(one, SHU);
        writeAndWait(one, DA);
        assertEquals("大", s.candidates().get(0));
    }
}

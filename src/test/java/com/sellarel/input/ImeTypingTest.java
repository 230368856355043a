/*
 * Robolectric tests of typing through SellarelIme: the keyboard chosen per field type, QWERTY and
 * nine-key pinyin, associations, stroke input, English input, the symbol and number keyboards and
 * the candidate table. The static helpers here are shared with ImeKeysTest: session writes
 * defaults and opens a Start.Session, press and fling send touches, focus starts input in a second
 * field, and shows and popupText read the screen. session only fills in settings that are absent,
 * so values a test writes first survive. A test that changes a setting partway opens a new session
 * to pick it up.
 */
package com.sellarel.input;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSession;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.host.ShadowSelectionReports;
import com.sellarel.host.StandInServer;
import com.sellarel.input.views.Key;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typing jobs, run through SellarelIme bound to a text field as the host binds it. */
@RunWith(RobolectricTestRunner.class)
public class ImeTypingTest {
    @After
    public void stopServer() {
        StandInServer.stop();  // Session started it; another sandbox may need the port
    }

    /**
     * The application's default preferences, where every setting in these tests is written.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The settings these jobs rest on, at their defaults unless a test set them. */
    static Start.Session session(String field, int keyboard) {
        // "keyboard" is always overwritten with the argument, while the other keys are written
        // only when absent, so a test's own choice wins.
        SharedPreferences.Editor e = prefs().edit().putInt("keyboard", keyboard);
        // 3 has bit 0 set, which turns associations on; the association test lowers it to 2 to
        // turn them off.
        if (!prefs().contains("pinyin_setting")) e.putInt("pinyin_setting", 3);
        for (String b : "intelligent_english_input auto_add_space space_commit_associate switch_animation press_vibrate press_sound".split(" ")) {
            if (!prefs().contains(b)) e.putBoolean(b, false);
        }
        for (String b : "match_couple_symbol show_key_popup".split(" ")) {
            if (!prefs().contains(b)) e.putBoolean(b, true);
        }
        e.commit();
        return new Start.Session(field);
    }

    /**
     * Matches a shown Key by resource entry name or exact label; unlike Session.press it compares
     * labels case-sensitively and does not accept "#code".
     */
    static boolean shows(Start.Session s, String name) {
        for (View v : Start.views(s.root(), Key.class)) {
            String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
            if (v.isShown() && (name.equals(id) || name.equals(((Key) v).getLabel()))) return true;
        }
        return false;
    }

    /** Focus moves to another field of the given kind: the host starts input there. */
    static EditText focus(Start.Session s, String field) {
        // The new field is never put in a window; it only supplies an input connection and editor
        // info for startInput on the session's InputMethod.
        EditText e = new EditText(s.edit.getContext());
        e.setInputType(Start.inputType(field));
        EditorInfo info = new EditorInfo();
        s.im.startInput(e.onCreateInputConnection(info), info);
        // Binding again sends this field's selection changes to the service; s.edit still refers
        // to the first field, so callers read the returned one.
        ShadowSelectionReports.bind((InputMethodSession) s.ime.onCreateInputMethodSessionInterface(), e);
        shadowOf(Looper.getMainLooper()).idle();
        return e;
    }

    static String popupText() {
        // Expects the newest popup's content view to be a TextView, as the key preview and the
        // hints are.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return ((TextView) p.getContentView()).getText().toString();
    }

    /** A quick swipe across the view: down, moves 10 ms apart, up. */
    static void fling(Start.Session s, int id, int dx, int dy) {
        // Six events 10 ms apart: for dy -150 each step moves 30 px up, ending 150 px above the
        // centre after 50 ms.
        View v = s.root().findViewById(id);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 5; i++) {
            int a = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, a, v.getWidth() / 2f + dx * i / 5f, v.getHeight() / 2f + dy * i / 5f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // Runs what the swipe scheduled within the next 500 ms of clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void press(Start.Session s, String keys) {
        // Names go one by one through Session.press, which moves the clock 150 ms after each.
        for (String k : keys.split(" ")) s.press(k);
    }

    /**
     * alter_keyboard 4 brings back English, so the text field opens on the keyboard showing "中".
     */
    @Test
    public void fieldPicksKeyboardAndFinishSavesIt() {
        prefs().edit().putInt("alter_keyboard", 4).commit();  // English was on last time
        Start.Session s = session("text", 0);
        assertTrue(shows(s, "中"));
        focus(s, "number");
        assertTrue(shows(s, "btn_switch_back"));
        // The number field changes neither saved choice.
        assertEquals(0, prefs().getInt("keyboard", -1));
        assertEquals(4, prefs().getInt("alter_keyboard", -1));
        EditText mail = focus(s, "email");
        // After ↑ only the next letter is upper-case, and btn_latin_back leaves the email keyboard
        // for QWERTY pinyin.
        press(s, "a ↑ b btn_latin_back");
        assertEquals("aB", mail.getText().toString());
        assertTrue(shows(s, "btn_sepa"));
    }

    @Test
    public void qwertyPinyinComposesPicksAndAssociates() {
        prefs().edit().putBoolean("show_key_popup", false).commit();  // the last popup is the composition's
        Start.Session s = session("text", 0);
        press(s, "n i");
        assertEquals(asList("你", "尼", "泥"), s.candidates());
        // The popup holds the raw spelling while composing.
        assertEquals("ni", popupText());
        s.pick("你");
        assertEquals(asList("好", "们"), s.candidates());
        s.pick("好");
        press(s, "n i 空格");
        // ↵ commits the raw letters, so the field becomes 你好 + 你 + nih.
        press(s, "n i h ↵");
        assertEquals("你好你nih", s.edit.getText().toString());
        press(s, "n ←");
        assertTrue(s.candidates().isEmpty());
        // With no composition left, ← deletes from the field itself.
        s.press("←");
        assertEquals("你好你ni", s.edit.getText().toString());
        press(s, "' n i h a o");
        // The ' key stays in the composition as a syllable separator.
        assertEquals("ni'hao", popupText());
    }

    @Test
    public void associationAndSpaceInItFollowTheirSettings() {
        prefs().edit().putInt("pinyin_setting", 2).commit();  // bit 0 off: no associations
        Start.Session s = session("text", 0);
        press(s, "n i");
        s.pick("你");
        assertTrue(s.candidates().isEmpty());
        prefs().edit().putInt("pinyin_setting", 3).commit();
        // A new session reads the changed setting.
        s = session("text", 0);
        press(s, "n i");
        s.pick("你");
        s.press("空格");  // drops the associations and types a space
        assertEquals("你 ", s.edit.getText().toString());
        prefs().edit().putBoolean("space_commit_associate", true).commit();
        s = session("text", 0);
        press(s, "n i");
        s.pick("你");
        s.press("空格");
        // With space_commit_associate on, space commits the first association instead of a space.
        assertEquals("你好", s.edit.getText().toString());
    }

    @Test
    public void nineKeySpellingsNarrowAndMoreShowsAll() {
        Start.Session s = session("text", 1);
        press(s, "mno ghi");
        assertEquals(asList("你", "尼", "泥"), s.candidates());
        // The spelling key "MI" narrows the nine-key input to that reading.
        s.press("MI");
        assertEquals(asList("米", "密", "名"), s.candidates());
        s.press("←");
        s.press("←");
        // "#-106" names a key by its code; it opens the grid of spellings.
        press(s, "mno abc mno #-106");
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pinyin_cand_grid);
        assertEquals(9, grid.getAdapter().getCount());
        // The view built for position 9 is passed back as the recycled view for position 1, so the
        // adapter must fully rebind it.
        Key nao = (Key) grid.getAdapter().getView(1, grid.getAdapter().getView(9, null, grid), grid);  // recycled from an empty cell
        // An up alone is enough for the cell to act.
        nao.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("脑", s.candidates().get(0));
    }

    @Test
    public void strokeKeysGiveCharacters() {
        Start.Session s = session("text", 4);
        View space = Start.views(s.root(), Key.class).stream().filter(k -> "空格".equals(((Key) k).getLabel())).findFirst().get();
        int[] at = new int[2];
        space.getLocationInWindow(at);
        assertTrue(at[1] + space.getHeight() <= s.root().getHeight());  // the keyboard, candidates included, fits its height
        // Two strokes give 十, 土, 工, and space commits the first.
        press(s, "一 丨");
        assertEquals(asList("十", "土", "工"), s.candidates());
        s.press("空格");
        assertEquals("十", s.edit.getText().toString());
    }

    @Test
    public void englishShiftMultiTapAutoSpaceAndPunctuation() {
        Start.Session s = session("text", 0);
        press(s, "英 h ↑ i i");
        // After ↑ both i's come out upper-case.
        assertEquals("hII", s.edit.getText().toString());
        s.hold("←");  // repeats while held
        assertEquals("", s.edit.getText().toString());
        prefs().edit().putInt("alter_keyboard", 2).commit();  // English on the nine keys
        s = session("text", 1);
        press(s, "英 ghi ghi");
        assertEquals("h", s.edit.getText().toString());  // composing h
        // A second without a tap ends the multi-tap, so def starts a new letter instead of cycling
        // h: ghi twice gave h.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        press(s, "def");
        assertEquals("hd", s.edit.getText().toString());
        prefs().edit().putBoolean("intelligent_english_input", true).putBoolean("auto_add_space", true)
                .putInt("alter_keyboard", 0).commit();
        s = session("text", 0);
        press(s, "英 h i");
        s.pick("hi");
        assertEquals("hi ", s.edit.getText().toString());
        s.hold("x");  // its second label "."
        // The auto space moves after the punctuation.
        assertEquals("hi. ", s.edit.getText().toString());
    }

    @Test
    public void symbolKeyboardCategoriesPagesAndPairs() {
        Start.Session s = session("text", 0);
        s.press("2符号");
        assertEquals(s.ime.getString(R.string.hint_symbol_keyboard_back), popupText());
        assertTrue(shows(s, "，"));
        s.press("英文");
        assertTrue(shows(s, "("));
        s.press("btn_symbol_down");
        assertFalse(shows(s, "("));
        s.press("btn_symbol_up");
        // match_couple_symbol is on by default, so "(" inserts the pair.
        s.press("(");
        assertEquals("()", s.edit.getText().toString());
        // An upward swipe pages the table as btn_symbol_down does.
        fling(s, R.id.symbol_table, 0, -150);
        assertFalse(shows(s, "("));
        fling(s, R.id.symbol_table, 0, 150);
        assertTrue(shows(s, "("));
        s.press("symbol_btn_right");
        assertTrue(shows(s, "αβ") && !shows(s, "中文"));
        fling(s, R.id.symbol_categories_animator, 150, 0);
        assertTrue(shows(s, "中文"));
        // Holding the back key opens the number keyboard instead of leaving.
        s.hold("btn_switch_back");
        assertTrue(shows(s, "btn_switch_back") && shows(s, "0"));  // the number keyboard
        s.press("btn_switch_back");
        assertTrue(shows(s, "btn_sepa"));
    }

    @Test
    public void numberKeyboardHintsOnce() {
        Start.Session s = session("text", 0);
        s.press("7数字");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(s.ime.getString(R.string.hint_number_keyboard_back), popupText());
        // Dismissed so the final check sees only whether a new hint popup opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        press(s, "1 . 5 btn_switch_back 7数字");
        assertEquals("1.5", s.edit.getText().toString());
        // The second opening shows no hint.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void candidateTablePagesPicksAndReturns() {
        Start.Session s = session("text", 0);
        press(s, "s expand_btn");
        // The table's first page shows 是 but not 深.
        assertTrue(shows(s, "是") && !shows(s, "深"));
        s.press("btn_cand_down");
        assertFalse(shows(s, "是"));
        // Picking 市 from the table commits it and returns to the keyboard.
        press(s, "btn_cand_up 市");
        assertEquals("市", s.edit.getText().toString());
        assertTrue(shows(s, "btn_sepa"));
        press(s, "n i h expand_btn");
        assertTrue(shows(s, "你好"));
        s.press("btn_cand_word_phrase");  // words only
        assertTrue(shows(s, "你") && !shows(s, "你好"));
        s.press("btn_cand_back");
        assertTrue(shows(s, "btn_sepa"));
    }
}

package com.sellarel.input;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.InputViewManager;
import com.sellarel.input.views.BaseCandidates;
import com.sellarel.input.views.CandidateView;
import com.sellarel.input.views.HandwritingRegion;
import com.sellarel.input.views.KeyboardLayout;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HandwritingJobsTest {
    static final float[] HENG = {0.1f, 0.5f, 0.9f, 0.5f}, SHU = {0.5f, 0.1f, 0.5f, 0.9f},
            PIE = {0.6f, 0.1f, 0.15f, 0.9f}, NA = {0.45f, 0.45f, 0.9f, 0.9f};

    /** Draws strokes (x,y pairs in fractions of a square of the view's smaller side) as a finger would. */
    static void write(View v, float[]... strokes) {
        float side = 0.75f * Math.min(v.getWidth(), v.getHeight());
        for (float[] s : strokes) {
            long t = SystemClock.uptimeMillis();
            touch(v, t, MotionEvent.ACTION_DOWN, s[0] * side, s[1] * side);
            for (int i = 2; i < s.length; i += 2) {
                for (int k = 1; k <= 10; k++) {
                    touch(v, t, MotionEvent.ACTION_MOVE, side * (s[i - 2] + (s[i] - s[i - 2]) * k / 10), side * (s[i - 1] + (s[i + 1] - s[i - 1]) * k / 10));
                }
            }
            touch(v, t, MotionEvent.ACTION_UP, s[s.length - 2] * side, s[s.length - 1] * side);
        }
    }

    static void touch(View v, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Slides a finger along the shown candidate row from its left end and lifts it on the word. */
    static void pick(Start.Session s, String word) {
        for (View c : Start.views(s.root(), BaseCandidates.class)) {
            if (!c.isShown()) continue;
            CandidateView v = (CandidateView) Start.views(c, CandidateView.class).get(0);
            long t = SystemClock.uptimeMillis();
            touch(v, t, MotionEvent.ACTION_DOWN, 1, v.getHeight() / 2f);
            for (int x = 1; x < v.getWidth(); x += 2) {
                touch(v, t, MotionEvent.ACTION_MOVE, x, v.getHeight() / 2f);
                if (word.equals(((BaseCandidates) c).getCurrentText())) {
                    touch(v, t, MotionEvent.ACTION_UP, x, v.getHeight() / 2f);
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no candidate " + word + " shown");
    }

    static Start.Session start(int keyboard, Object... prefs) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        SharedPreferences.Editor e = p.edit().putInt("keyboard", keyboard);
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof Boolean) e.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            else e.putInt((String) prefs[i], (Integer) prefs[i + 1]);
        }
        e.commit();
        InputSettings.getInstance(RuntimeEnvironment.getApplication()).loadSettings(p);
        return new Start.Session("text");
    }

    static <T extends View> T view(Start.Session s, Class<T> type, int index) {
        List<View> all = Start.views(s.root(), type);
        return type.cast(all.get(index));
    }

    static void show(String what, Start.Session s) {
        System.out.println(what + ": kb " + InputViewManager.getInstance().getCurrentIndex() + " mode " + ImeController.getInstance().getInputMode()
                + " field '" + s.edit.getText() + "' cands " + s.candidates());
    }

    static List<String> grid(Start.Session s) {
        List<String> out = new java.util.ArrayList<>();
        for (View v : Start.views(s.root(), com.sellarel.input.views.ContainerLayout.class))
            for (View k : Start.views(v, com.sellarel.input.views.Key.class))
                if (k.isEnabled() && k.isShown()) out.add(((com.sellarel.input.views.Key) k).getLabel());
        return out;
    }

    static final float[] BACK = {0.9f, 0.5f, 0.1f, 0.5f}, ENTER = {0.8f, 0.1f, 0.8f, 0.8f, 0.1f, 0.8f},
            SPACE = {0.1f, 0.2f, 0.5f, 0.8f, 0.9f, 0.2f}, CLEAR = {0.1f, 0.3f, 0.9f, 0.4f, 0.1f, 0.5f, 0.9f, 0.6f, 0.1f, 0.7f};

    @Test
    public void exploreB() throws Exception {
        Start.Session s = start(2);
        KeyboardLayout pad = view(s, KeyboardLayout.class, 0);
        write(pad, HENG, PIE, NA);
        wait(600);
        pick(s, "大");
        show("pick da", s);
        wait(1000);
        Start.Session g = start(0, "gesture", true);
        pad = view(g, KeyboardLayout.class, 0);
        for (String k : "s h i".split(" ")) g.press(k);
        wait(1000); write(pad, BACK); wait(600); show("back", g);
        wait(1000); write(pad, SPACE); wait(600); show("space", g);
        for (String k : "s h i".split(" ")) g.press(k);
        wait(1000); write(pad, ENTER); wait(600); show("enter", g);
        wait(1000); write(pad, CLEAR); wait(600); show("clear", g);
        for (String k : "s h i".split(" ")) g.press(k);
        g.press("expand_btn");
        show("table", g);
        System.out.println("grid " + grid(g));
        KeyboardLayout table = view(g, KeyboardLayout.class, 0);
        wait(1000); write(table, HENG, SHU); wait(600);
        show("table written", g);
        System.out.println("grid " + grid(g));
    }

    @Test
    public void explore2() throws Exception {
        Start.Session s = start(2);
        KeyboardLayout pad = view(s, KeyboardLayout.class, 0);
        write(pad, HENG, SHU);
        wait(600);
        show("shi", s);
        pick(s, "土");
        show("pick tu", s);
        wait(1000);
        write(pad, HENG, PIE, NA);
        wait(600);
        show("da", s);
    }

    @Test
    public void explore3() throws Exception {
        Start.Session s = start(1);
        ImeController.sendMessage(-1, "5");
        wait(10);
        show("kb3", s);
        HandwritingRegion r1 = view(s, HandwritingRegion.class, 0), r2 = view(s, HandwritingRegion.class, 1);
        System.out.println("regions " + r1.getWidth() + "x" + r1.getHeight());
        write(r1, HENG, PIE, NA);
        wait(600);
        show("region1 da", s);
        write(r2, PIE, NA);
        wait(600);
        show("both da ren", s);
        s.press("btn_backspace");
        show("backspace", s);
        s.press("expand_btn");
        show("expand", s);
        System.out.println("grid " + grid(s));
        Start.Session t = start(1);
        ImeController.sendMessage(-1, "5");
        wait(10);
        r1 = view(t, HandwritingRegion.class, 0);
        write(r1, HENG, PIE, NA);
        wait(600);
        t.press("expand_btn");
        show("table from region1", t);
        System.out.println("grid " + grid(t));
        pick(t, "大");
        show("picked da", t);
        System.out.println("grid " + grid(t));
        KeyboardLayout table = view(t, KeyboardLayout.class, 0);
        wait(1000); write(table, PIE, NA); wait(600);
        show("table written ren", t);
        System.out.println("grid " + grid(t));
        pick(t, "人");
        show("picked ren", t);
        t.press("，");
        show("comma", t);
        t.press("expand_btn");
        show("expand after comma", t);
    }

    @Test
    public void explore0() throws Exception {
        Start.Session s = start(0);
        for (String k : "s h i".split(" ")) s.press(k);
        show("shi typed", s);
        KeyboardLayout pad = view(s, KeyboardLayout.class, 0);
        System.out.println("pad " + pad.getWidth() + "x" + pad.getHeight());
        wait(1000);
        write(pad, HENG, SHU);
        wait(600);
        show("written shi", s);
    }

    @Test
    public void explore1() throws Exception {
        Start.Session s = start(1, "is_show_candidate_table", false);
        for (String k : "pqrs ghi ghi".split(" ")) s.press(k);
        show("744 typed", s);
        KeyboardLayout pad = view(s, KeyboardLayout.class, 0);
        wait(1000);
        write(pad, HENG, SHU);
        wait(600);
        show("written shi", s);
        s.press("空格");
        show("space", s);
        wait(1000);
        write(pad, HENG, PIE, NA);
        wait(600);
        show("written da", s);
    }
}

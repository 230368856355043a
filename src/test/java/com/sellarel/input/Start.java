package com.sellarel.input;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodSession;
import android.widget.EditText;

import com.sellarel.host.ShadowSelectionReports;
import com.sellarel.host.StandInServer;
import com.sellarel.input.views.BaseCandidates;
import com.sellarel.input.views.CandidateView;
import com.sellarel.input.views.Key;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does what Android does when a text field gets focus (or when the launcher or the settings start
 * an activity), presses the keys it is given as a finger would, prints what the field holds and the candidates
 * on show after each key, and saves a picture of the screen under target/.
 *
 *   mvn -q test -Dtest=Start [-Dfield=text|number|phone|url|email|password] [-Dkeys="mno ghi NI 空格"]
 *   mvn -q test -Dtest=Start -Dactivity=settings.SettingsActivity
 *
 * A key is named by its label (as drawn, any case), its id (e.g. btn_enter) or "#" and its code (e.g. #-106).
 * The first start shows the nine-key pinyin keyboard; "7数字", "2符号" or "英" lead to the others.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String activity = System.getProperty("activity", "");
        StandInServer.start();  // the program talks to its web services as it starts
        try {
            if (activity.isEmpty()) {
                Session s = new Session(System.getProperty("field", "text"));
                for (String key : System.getProperty("keys", "").trim().split("\\s+")) {
                    if (key.isEmpty()) continue;
                    s.press(key);
                    System.out.println(key + " -> field: \"" + s.edit.getText() + "\"  candidates: " + s.candidates());
                }
                save(s.root(), "start-ime");
            } else {
                Activity a = Robolectric.buildActivity(Class.forName("com.sellarel.input." + activity)
                        .asSubclass(Activity.class)).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                save(a.getWindow().getDecorView(), "start-" + activity);
            }
        } finally {
            StandInServer.stop();
        }
    }

    /** SellarelIme bound to a text field of the given kind, as Android binds it. */
    public static class Session {
        public final SellarelIme ime;
        public final EditText edit;
        public final InputMethod im;

        public Session(String field) {
            try {
                StandInServer.start();  // the input method reports, fetches hot phrases and checks for updates on start
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));  // an earlier session's messages run out
            for (String c : SINGLETONS.split(" ")) {  // a fresh process: the program's singletons start empty
                ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Start.class.getClassLoader(), c), "instance", null);
            }
            Activity host = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
            edit = new EditText(host);
            edit.setInputType(inputType(field));
            host.setContentView(edit);
            edit.requestFocus();
            EditorInfo info = new EditorInfo();
            InputConnection ic = edit.onCreateInputConnection(info);
            info.packageName = host.getPackageName();  // as InputMethodManager fills it in
            ime = Robolectric.setupService(SellarelIme.class);
            // the window manager attaches the service's window context to the display (Robolectric's answers null)
            ReflectionHelpers.setField(ReflectionHelpers.getField(ime, "mController"), "mAttachedToDisplayArea", 1);
            im = (InputMethod) ime.onCreateInputMethodInterface();
            im.attachToken(new Binder());
            im.startInput(ic, info);
            ShadowSelectionReports.bind((InputMethodSession) ime.onCreateInputMethodSessionInterface(), edit);
            im.showSoftInput(0, null);
            shadowOf(Looper.getMainLooper()).idle();
        }

        public View root() {
            View v = ime.getWindow().getWindow().getDecorView();
            DisplayMetrics dm = ime.getResources().getDisplayMetrics();
            v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            return v;
        }

        /** The window's picture: its decor view drawn whole, as Start saves it. */
        public Bitmap picture() {
            View v = root();
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            return b;
        }

        /** Touches the shown Key that carries this label, id or "#code": down, up, then lets the main looper run. */
        public void press(String name) {
            touchKey(name, 0);
        }

        /** Holds the key down past the long-press time, then lifts it. */
        public void hold(String name) {
            touchKey(name, ViewConfiguration.getLongPressTimeout() + 100);
        }

        private void touchKey(String name, long holdMillis) {
            for (View v : views(root(), Key.class)) {
                String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
                Key k = (Key) v;
                if (v.isShown() && (name.equals(id) || name.equalsIgnoreCase(k.getLabel()) || name.equals("#" + k.getCode()))) {
                    touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
                    touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));  // a finger's pace
                    return;
                }
            }
            throw new IllegalArgumentException("no key shown with label or id " + name);
        }

        /** A touch at x on the view, given to its window as the screen gives it. */
        private static void touch(View v, int action, int x) {
            long t = SystemClock.uptimeMillis();
            int[] at = new int[2];
            v.getLocationInWindow(at);
            MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + v.getHeight() / 2f, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }

        /** Taps the candidate strip where this candidate is drawn. */
        public void pick(String word) {
            for (View v : views(root(), CandidateView.class)) {
                for (int x = 1; v.isShown() && x < v.getWidth(); x += 2) {
                    touch(v, MotionEvent.ACTION_DOWN, x);
                    if (word.equals(((CandidateView) v).getSelectedText())) {
                        touch(v, MotionEvent.ACTION_UP, x);
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                    touch(v, MotionEvent.ACTION_CANCEL, x);
                }
            }
            throw new IllegalArgumentException("no candidate shown: " + word);
        }

        /** The candidates on show, the highlighted one first. */
        public List<String> candidates() {
            List<String> out = new ArrayList<>();
            for (View v : views(root(), BaseCandidates.class)) {
                BaseCandidates c = (BaseCandidates) v;
                if (!v.isShown() || !c.hasCandidates()) continue;
                for (int i = 0; !c.getCandidateText(i).isEmpty(); i++) out.add(c.getCandidateText(i));
            }
            return out;
        }
    }

    public static final String SINGLETONS = "com.sellarel.input.supporter.ImeController com.sellarel.input.supporter.InputViewManager"
            + " com.sellarel.input.supporter.PopupWindowManager com.sellarel.input.supporter.SkinManager"
            + " com.sellarel.input.supporter.AppUpdater com.sellarel.input.supporter.SpeechHelper"
            + " com.sellarel.input.supporter.KeySoundPlayer com.sellarel.input.supporter.SettingsDialogs com.sellarel.input.supporter.BitmapCache"
            + " com.sellarel.input.settings.InputSettings com.sellarel.input.settings.ScreenInfo"
            + " com.sellarel.input.settings.UserAccount com.cyderio.template.TextPicManager";

    /** Lets the main looper run while background work goes on, until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static int inputType(String field) {
        switch (field) {
            case "number": return InputType.TYPE_CLASS_NUMBER;
            case "phone": return InputType.TYPE_CLASS_PHONE;
            case "url": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case "email": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case "password": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            case "multiline": return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            default: return InputType.TYPE_CLASS_TEXT;
        }
    }

    public static List<View> views(View v, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    static void save(View v, String name) throws Exception {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target", name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + f.getPath());
    }
}

/*
 * Checks skin choice end to end: a Session types into a field, the skin screen is opened from the
 * strip, a tile and a dialog button are tapped, and the input method's rendered window is reduced
 * to its set of pixel colours to see that the skin took effect. The static helpers find tiles by
 * caption, wait for the loading dialog to close, and turn drawables and screenshots into colours.
 * Native graphics mode is used so that drawing produces real pixels. Further tests cover the album
 * and crop path, a cancelled crop, the bitmap cache's size limit, and reading a skin's ini file
 * with a density fallback.
 */
package com.sellarel.input.supporter;

import static com.sellarel.input.Start.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sellarel.input.R;
import com.sellarel.input.Start.Session;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.views.SkinItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinTest {
    /** The skin screen as the strip's skin icon opens it. */
    static SkinActivity open(Session s) {
        // The icon starts the screen through the application, so its intent is taken from the
        // application's shadow and the activity is built from it.
        s.press("icon_skin");
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SkinActivity.class, i).setup().get();
    }

    static GridView grid(Activity a) {
        // Relies on the grid being the first child of the content view.
        return (GridView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the tile with this caption (position 0, the add tile, has none), then the dialog's button. */
    static void choose(SkinActivity a, String title, int button) throws Exception {
        GridView g = grid(a);
        // Tiles can appear after setup, so this waits for the caption before taking its position;
        // the same wait holds for the add tile when title is null.
        waitFor(() -> tile(g, title) >= 0);
        int pos = tile(g, title);
        // The position is passed both as the item position and as its row id.
        g.performItemClick(g.getChildAt(pos), pos, pos);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        // Work posted by the dialog button's handler runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int tile(GridView g, String title) {
        for (int i = 0; i < g.getChildCount(); i++) {
            // A null title matches position 0, the add tile, because it has no caption to compare;
            // a caption that is not found gives -1, which the waits rely on.
            if (title == null ? i == 0 : title.equals(((SkinItemView) g.getChildAt(i)).getText())) return i;
        }
        return -1;
    }

    static void loaded() throws Exception {
        // Takes the latest dialog at call time, so it must be called straight after the action
        // that shows the loading dialog.
        ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !p.isShowing());
    }

    /** The colours the input method's window shows. */
    static Set<Integer> colours(Session s) {
        Bitmap b = s.picture();
        // Every pixel of the window is copied once, and the set keeps each distinct ARGB value
        // once.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        Set<Integer> out = new HashSet<>();
        for (int p : px) out.add(p);
        return out;
    }

    static int colour(Drawable d) {
        // Drawing into a single pixel gives a solid drawable's own colour, or a blend of the image
        // for a bitmap.
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 1, 1);
        d.draw(new Canvas(b));
        return b.getPixel(0, 0);
    }

    /** Whether a colour within 3 of rgb in each channel is among them. */
    static boolean near(Set<Integer> shown, int rgb) {
        // Alpha is ignored and each channel may differ by up to 3, for example shown 0xD4C5A9
        // against 0xD6C3A7 differs by 2, 2 and 2 and counts as near.
        return shown.stream().anyMatch(c -> Math.abs(Color.red(c) - Color.red(rgb)) <= 3
                && Math.abs(Color.green(c) - Color.green(rgb)) <= 3 && Math.abs(Color.blue(c) - Color.blue(rgb)) <= 3);
    }

    static boolean green(int c) {
        // Example: 0xFF2E7D32 has red 46, green 125, blue 50, and 125 exceeds both 86 and 90, so
        // it is green; the 40 margin leaves room for JPEG drift.
        return Color.green(c) > Color.red(c) + 40 && Color.green(c) > Color.blue(c) + 40;
    }

    @Test
    public void builtInSkinIsChosenDrawnAndKept() throws Exception {
        Session s = new Session("text");
        SkinActivity a = open(s);
        // The add tile plus the two built-in skins, Sand and Sky.
        assertEquals(3, grid(a).getAdapter().getCount());
        choose(a, "Sand", DialogInterface.BUTTON_POSITIVE);
        loaded();
        // inner_skin/sand's keyboard background, seen around and through its keys and function keys, its strip
        Set<Integer> shown = colours(s);
        // Only the background must match exactly; the other two colours may drift by a few levels.
        assertTrue(shown.contains(0xFF6D4C2E) && near(shown, 0xD6C3A7) && near(shown, 0xCDAE7D));
        assertEquals(0xFF6D4C2E, colour(InputViewManager.getInstance().getCurrentRootView().getBackground()));
        // Once a key is typed, a further skin colour must show in the window.
        s.press("GHI");
        assertTrue(colours(s).contains(0xFFF8E6C4));

        // a new process: the skin is read back from where it was installed
        OptionsPopupTest.fresh();
        assertEquals("sand", SkinManager.getInstance(s.ime).getSkinId());
        // The wait uses > 0 so that the add tile at position 0 never stands in for Sand.
        GridView g = grid(Robolectric.buildActivity(SkinActivity.class).setup().get());
        waitFor(() -> tile(g, "Sand") > 0);
        assertTrue(((SkinItemView) g.getChildAt(tile(g, "Sand"))).isChecked());
        assertFalse(((SkinItemView) g.getChildAt(tile(g, "Sky"))).isChecked());
    }

    @Test
    public void customSkinFromTheAlbum() throws Exception {
        Session s = new Session("text");
        SkinActivity a = open(s);
        Intent crop = cropOfAnAlbumPicture(a);
        int[] size = InputSettings.getInstance().getSoftKeyboardSize();
        // The crop is asked for exactly the soft keyboard's size, so the picture fills the
        // keyboard as it is.
        assertEquals(size[0], crop.getIntExtra("outputX", 0));
        assertEquals(size[1], crop.getIntExtra("outputY", 0));
        // the crop app writes the picture where it is asked to
        Bitmap picture = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E7D32);
        // The test plays the crop app by writing a JPEG to the path the request names in
        // EXTRA_OUTPUT.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Delivering RESULT_OK for the crop request is what starts loading the custom skin.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        loaded();
        assertEquals("custom_skin", SkinManager.getInstance(a).getSkinId());
        assertTrue(green(colour(InputViewManager.getInstance().getCurrentRootView().getBackground())));
        assertTrue(colours(s).stream().anyMatch(SkinTest::green));  // the keyboard shows it around and through its keys

        // Lets the grid rebuild its tiles after the skin change before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Once a custom skin exists, its tile comes right after the add tile.
        SkinItemView custom = (SkinItemView) grid(a).getChildAt(1);
        assertEquals(a.getString(R.string.skin_custom), custom.getText());
        assertTrue(custom.isChecked());
        Bitmap tile = Bitmap.createBitmap(custom.getWidth(), custom.getHeight(), Bitmap.Config.ARGB_8888);
        custom.draw(new Canvas(tile));
        // Samples well inside the tile; for a 300 by 200 tile that is pixel (100, 100).
        assertTrue(green(tile.getPixel(custom.getWidth() / 3, custom.getHeight() / 2)));
    }

    @Test
    public void cancelledCropLeavesTheScreenWorking() throws Exception {
        Session s = new Session("text");
        SkinActivity a = open(s);
        shadowOf(a).receiveResult(cropOfAnAlbumPicture(a), Activity.RESULT_CANCELED, null);
        // the crop left its empty output behind: the custom tile shows without a picture
        GridView g = grid(Robolectric.buildActivity(SkinActivity.class).setup().get());
        waitFor(() -> tile(g, "Sand") > 0);
        assertEquals(a.getString(R.string.skin_custom), ((SkinItemView) g.getChildAt(1)).getText());
    }

    /** Chooses the album in the skin dialog, picks a picture there and gives the crop request that follows. */
    private static Intent cropOfAnAlbumPicture(SkinActivity a) throws Exception {
        // A null title taps the add tile, and the neutral button opens the album.
        choose(a, null, DialogInterface.BUTTON_NEUTRAL);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the album with a picture's URI makes the screen issue the crop request, which
        // is returned next.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void bitmapsAreCachedWithinAnEighthOfTheMemoryClass() {
        new Session("text");
        BitmapCache cache = BitmapCache.getInstance();  // memory class 16 MB here: 2 MB
        for (int i = 0; i < 3; i++) cache.put("p" + i, Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));  // 1 MB each
        // Two 1 MB bitmaps fill the 2 MB limit exactly; the third pushes it over, so the earliest
        // put is dropped and the last two remain.
        assertNull(cache.get("p0"));
        assertNotNull(cache.get("p1"));
        assertNotNull(cache.get("p2"));
    }

    @Test
    public void iniLinesAndTheHdpiFallback() throws Exception {
        Session s = new Session("text");
        // Only an hdpi folder is written, so loading has to fall back to it.
        File skin = new File(s.ime.getFilesDir(), "skin");
        new File(skin, "hdpi").mkdirs();
        Bitmap key = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        key.eraseColor(0xFF123456);
        try (FileOutputStream out = new FileOutputStream(new File(skin, "hdpi/k.png"))) {
            key.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a malformed colour is passed over, as a malformed number is
        Files.write(new File(skin, "my.ini").toPath(), ("\nskin_id=mine\nkeyboard_background=#FF10203\nkeyboard_background=#FF102030\n"
                + "normal_key=k.png\nfunction_key=none.png\ntext_hightlight_color=#FF00FF00\n").getBytes());
        SkinManager m = SkinManager.getInstance(s.ime);
        m.loadSkin();
        assertEquals("mine", m.getSkinId());
        assertEquals(0xFF102030, colour(m.getDefaultBackground()));
        // no mdpi/k.png here: the hdpi one, for function keys too (their own image is missing)
        assertEquals(0xFF123456, colour(m.getKeyDrawable()));
        assertEquals(0xFF123456, colour(m.getBlueKeyDrawable()));
        // textHighlightColor is a static field, set directly from the ini line.
        assertEquals(0xFF00FF00, SkinManager.textHighlightColor);
    }
}

/*
 * Robolectric tests that drive the text-picture feature through an input-method session from
 * Start, through WeChat's entry activity, and through TextPicManager directly. Each test starts
 * with a new TextPicManager and a released MixLayoutManager, and StandInServer is stopped after
 * it; remote templates and fonts are checked against the requests it records. Exported GIFs are
 * decoded with the JDK's ImageIO reader to check frame count, size and pixels.
 */
package com.cyderio.template;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.style.ImageSpan;
import android.widget.CheckBox;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cyderio.views.LabelledImageView;
import com.etrump.mixlayout.MixLayoutManager;
import com.sellarel.host.StandInServer;
import com.sellarel.input.R;
import com.sellarel.input.Start;
import com.sellarel.input.theme.Utils;
import com.sellarel.input.wxapi.WXEntryActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The text-picture jobs as the input method and WeChat's entry activity run them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPicJobsTest {
    Start.Session s;
    TextPicManager m;

    @Before
    public void fresh() {
        // Clearing the static singleton makes getInstance build a new manager on this test's
        // context rather than return the one an earlier test bound.
        ReflectionHelpers.setStaticField(TextPicManager.class, "instance", null);
        MixLayoutManager.getInstance().release();
    }

    @After
    public void stop() {
        StandInServer.stop();
    }


    /** The input method with its text-picture popup open on the default template. */
    void open(String field) throws Exception {
        s = new Start.Session(field);
        s.press("icon_text_pic");
        m = TextPicManager.getInstance(s.ime);
        // A non-empty filter list on the popup's edit text is taken as the sign that it is ready
        // for typing.
        Start.waitFor(() -> m.editText.getFilters().length > 0);
    }

    String lastTemplate() {
        // The last applied template's path; an unset key reads as the empty default.
        return PreferenceManager.getDefaultSharedPreferences(m.context).getString("last_xfont", "");
    }

    static List<BufferedImage> gifFrames(byte[] gif) throws Exception {
        ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
        r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(gif)));
        List<BufferedImage> frames = new ArrayList<>();
        for (int i = 0; i < r.getNumImages(true); i++) frames.add(r.read(i));
        return frames;
    }

    @Test
    public void firstUseInstallsTheBundledTemplateAndFont() {
        // No session here: the first getInstance, on the application context, unpacks the bundled
        // x_stone template and Stone font under template and fonts in the font directory's parent
        // folder.
        m = TextPicManager.getInstance(RuntimeEnvironment.getApplication());
        File dir = new File(m.getFontDir()).getParentFile();
        assertEquals(new File(dir, "template/x_stone.zip").getPath(), m.getLastFontPath());
        assertTrue(new File(dir, "fonts/Stone/preview.png").isFile());
        assertTrue(TextPicManager.isFontLoaded("Stone"));
        Template t = new Template(m.getLastFontPath());
        Template.parseTemplate(t);
        assertEquals("Stone", t.fontName);
        // Two frames, which is why the GIFs sent later in this class decode to two frames.
        assertEquals(2, t.getFrames().size());
    }

    @Test
    public void picIconTogglesThePopupOverTheKeyboard() throws Exception {
        open("text");
        assertTrue(m.isInputShowing());
        assertTrue(s.root().findViewById(R.id.icon_text_pic).isSelected());
        assertTrue(lastTemplate().endsWith("template/x_stone.zip"));
        s.press("icon_text_pic");
        assertFalse(m.isInputShowing());
        assertFalse(s.root().findViewById(R.id.icon_text_pic).isSelected());
    }

    @Test
    public void keysGoIntoThePictureAsAnimatedCharacterImages() throws Exception {
        open("text");
        // The space key commits ghi's first candidate into the picture, then a comma and a newline
        // follow; ← removes the newline before 。 is added.
        s.press("ghi");
        String word = s.candidates().get(0);
        for (String key : "空格 ， ↵".split(" ")) s.press(key);
        assertEquals(word + "，\n", m.editText.getText().toString());
        s.press("←");
        s.press("。");
        String typed = word + "，。";
        assertEquals(typed, m.editText.getText().toString());
        // The app's own field stays empty, and each typed character, punctuation included, is its
        // own ImageSpan.
        assertEquals("", s.edit.getText().toString());
        ImageSpan[] spans = m.editText.getText().getSpans(0, typed.length(), ImageSpan.class);
        assertEquals(typed.length(), spans.length);
        // Pixel (1, 1) of the first character's picture is sampled, 600 ms of main-looper time
        // pass, and it differs afterwards: the spans advance through animation frames.
        int before = ((BitmapDrawable) spans[0].getDrawable()).getBitmap().getPixel(1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        ImageSpan[] after = m.editText.getText().getSpans(0, typed.length(), ImageSpan.class);
        assertNotEquals(before, ((BitmapDrawable) after[0].getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void lengthAndLineLimitsRefuseWithToasts() throws Exception {
        open("text");
        // Three line breaks are accepted; a fourth is refused with a toast and leaves the text
        // unchanged.
        m.insertString("a\nb\nc\n");
        m.insertString("\n");
        assertEquals("Too many lines", ShadowToast.getTextOfLatestToast());
        assertEquals("a\nb\nc\n", m.editText.getText().toString());
        // 6 + 14 = 20 characters are accepted; one more is refused, so 20 is the length limit.
        m.insertString("0123456789abcd");
        assertEquals(20, m.editText.getText().length());
        ShadowToast.reset();
        m.insertString("x");
        assertEquals("Too many characters", ShadowToast.getTextOfLatestToast());
        assertEquals(20, m.editText.getText().length());
    }

    @Test
    public void templateListAppliesTemplatesAndPicksFonts() throws Exception {
        open("text");
        // Copying Stone's ttf into a Pebble folder, then rescanning, gives the font list two
        // entries.
        File fonts = new File(m.getFontDir()), pebble = new File(fonts, "Pebble");
        pebble.mkdir();
        Files.copy(new File(fonts, "Stone/Stone.ttf").toPath(), new File(pebble, "Pebble.ttf").toPath());
        m.refreshFonts();
        m.editText.getRootView().findViewById(R.id.text_pic_input_template).performClick();
        assertTrue(m.fontListPopup.isShowing());
        ListView list = m.fontListPopup.getContentView().findViewById(R.id.font_list_lists);
        Start.waitFor(() -> m.xfontAdapter.getCount() == 2);  // the server's type-0 template, then x_stone
        // Blanked so the wait below passes only if clicking row 1 applies x_stone again, not
        // because of the value open() stored.
        PreferenceManager.getDefaultSharedPreferences(m.context).edit().putString("last_xfont", "").commit();
        list.performItemClick(m.xfontAdapter.getView(1, null, list), 1, 1);
        Start.waitFor(() -> lastTemplate().endsWith("x_stone.zip"));

        ((RadioButton) m.fontListPopup.getContentView().findViewById(R.id.font_list_font)).setChecked(true);
        // The font radio button swaps the list to fontAdapter, with Pebble in row 0 and Stone in
        // row 1.
        assertSame(m.fontAdapter, list.getAdapter());
        View pebbleRow = m.fontAdapter.getView(0, null, list), stoneRow = m.fontAdapter.getView(1, null, list);
        list.performItemClick(pebbleRow, 0, 0);
        assertEquals("Pebble", m.getSelectedFont());
        ((CheckBox) pebbleRow.findViewById(R.id.font_list_item_cb)).setChecked(true);
        ((CheckBox) stoneRow.findViewById(R.id.font_list_item_cb)).setChecked(true);
        // Both always-used boxes were ticked, Pebble's first; once the rows are bound again only
        // Stone's stays ticked, so the latest tick wins, and it is saved as always_used.
        m.fontAdapter.getView(0, pebbleRow, list);  // the rows bound again, as notifyDataSetChanged does
        m.fontAdapter.getView(1, stoneRow, list);
        assertFalse(((CheckBox) pebbleRow.findViewById(R.id.font_list_item_cb)).isChecked());
        assertTrue(((CheckBox) stoneRow.findViewById(R.id.font_list_item_cb)).isChecked());
        assertEquals("Stone", PreferenceManager.getDefaultSharedPreferences(m.context).getString("always_used", null));
        list.performItemClick(pebbleRow, 0, 0);
        // Binding Pebble's unticked row view at Stone's position must not change the font just
        // selected by clicking Pebble.
        m.fontAdapter.getView(1, pebbleRow, list);  // its unchecked row scrolled onto the always-used font
        assertEquals("Pebble", m.getSelectedFont());
    }

    @Test
    public void remoteBubbleDownloadsWithItsFontAndDrawsTheTextAsOnePicture() throws Exception {
        open("text");
        m.editText.getRootView().findViewById(R.id.text_pic_input_template).performClick();
        ((RadioButton) m.fontListPopup.getContentView().findViewById(R.id.font_list_bubble)).setChecked(true);
        ListView list = m.fontListPopup.getContentView().findViewById(R.id.font_list_lists);
        // The bubble list loads one remote template, then its row's preview image, before the
        // click.
        Start.waitFor(() -> m.bubbleAdapter.getCount() == 1);
        Template remote = (Template) m.bubbleAdapter.getItem(0);
        assertTrue(remote.isRemote());
        LabelledImageView row = (LabelledImageView) m.bubbleAdapter.getView(0, null, list);
        Start.waitFor(() -> row.getDrawable() != null);
        list.performItemClick(row, 0, 0);
        // The click downloads the template as downloaded/102.zip, then fetches and loads the font
        // it names, WebFont.
        Start.waitFor(() -> lastTemplate().endsWith("downloaded/102.zip"));
        assertTrue(TextPicManager.isFontLoaded("WebFont"));
        assertTrue(StandInServer.calls().contains("www.service.example /font/WebFont.zip"));

        m.insertString("Hi");
        // A bubble template draws the text as one picture, so no per-character ImageSpans exist.
        assertEquals(0, m.editText.getText().getSpans(0, 2, ImageSpan.class).length);
        Bitmap shown = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        m.editText.draw(new Canvas(shown));
        // The edit text drawn to a bitmap shows the bubble's background colour just inside its
        // padding.
        assertEquals(0xF0FFF0, shown.getPixel(m.editText.getPaddingLeft() + 2, m.editText.getPaddingTop() + 2) & 0xFFFFFF);
    }

    @Test
    public void fontArchiveWithFilesInFoldersButNoFolderEntriesUnpacksWhole() throws Exception {
        // The archive has a file inside licence/ but no entry for that folder, so unzip has to
        // create the folder itself; each entry holds its own name as content.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "103.zip"), to = new File(zip.getParent(), "103");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"licence/readme.txt", "WebFont.ttf"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
            }
        }
        Utils.unzip(zip.getPath(), to.getPath());
        assertEquals("licence/readme.txt", new String(Files.readAllBytes(new File(to, "licence/readme.txt").toPath())));
        assertEquals("WebFont.ttf", new String(Files.readAllBytes(new File(to, "WebFont.ttf").toPath())));
    }

    @Test
    public void sendSharesTheGifThroughWeChatOrTheChooser() throws Exception {
        open("multiline");
        // An editor in WeChat's package makes send start an activity in that package with the
        // two-frame GIF as emojiData; the file is written under tmp.
        s.ime.getCurrentInputEditorInfo().packageName = "com.tencent.mm";
        m.insertString("ab");
        m.editText.getRootView().findViewById(R.id.text_pic_input_btn).performClick();
        Start.waitFor(() -> !m.isInputShowing());
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getPackage());
        assertEquals(2, gifFrames(wx.getByteArrayExtra("emojiData")).size());
        assertTrue(m.imagePath.startsWith(new File(m.getFontDir()).getParent() + "/tmp/"));

        // For another package the popup is reopened, as sending closed it, and send goes through
        // the system chooser with a share intent whose stream is the written file's URI.
        s.ime.getCurrentInputEditorInfo().packageName = "org.example.notes";
        s.press("icon_text_pic");
        Start.waitFor(() -> m.editText.getFilters().length > 0);
        m.insertString("c");
        m.editText.getRootView().findViewById(R.id.text_pic_input_btn).performClick();
        Start.waitFor(() -> !m.isInputShowing());
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("file://" + m.imagePath, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void weChatEntryAnswersItsRequestWithThePicture() throws Exception {
        // WeChat's request carries transaction t1; the answer to send returns it with a two-frame
        // GIF, and the activity finishes.
        Intent request = new Intent().putExtra("transaction", "t1");
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, request).setup().get();
        m = TextPicManager.getInstance(a);
        Start.waitFor(() -> m.editText.getFilters().length > 0);
        m.editText.setText("Hi");
        a.findViewById(R.id.text_pic_input_btn).performClick();
        Intent answer = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", answer.getPackage());
        assertEquals("t1", answer.getStringExtra("transaction"));
        assertEquals(2, gifFrames(answer.getByteArrayExtra("emojiData")).size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void gifExportKeepsEachFrameAndTheEncoderServesAgain() throws Exception {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        m = TextPicManager.getInstance(a);
        Start.waitFor(() -> m.editText.getFilters().length > 0);
        m.editText.setText("ab\nc");
        // saveTextImage writes the GIF file directly, with no session or request.
        List<BufferedImage> frames = gifFrames(Files.readAllBytes(new File(m.saveTextImage(m.editText)).toPath()));
        // Sizes fit 120-pixel cells: "ab\nc" has two lines of at most two characters, so 240 by
        // 240; "abc" on the last export gives 3 × 120 = 360 across.
        assertEquals(240, frames.get(0).getWidth());
        assertEquals(240, frames.get(0).getHeight());
        // Each frame has its own background colour at (2, 2).
        assertEquals(0xC8C8C8, frames.get(0).getRGB(2, 2) & 0xFFFFFF);
        assertEquals(0xE6DCBE, frames.get(1).getRGB(2, 2) & 0xFFFFFF);
        // (180, 180) is in the second line's second cell, empty because that line holds only c;
        // GifEncoder lays transparency over white, hence pure white.
        assertEquals(0xFFFFFF, frames.get(0).getRGB(180, 180) & 0xFFFFFF);  // no character there
        int darkest = 255;
        for (int x = 30; x < 90; x++)
            for (int y = 20; y < 100; y++) darkest = Math.min(darkest, frames.get(0).getRGB(x, y) & 0xFF);
        // A dark blue-channel minimum in the first cell shows a glyph was inked there.
        assertTrue(darkest < 64);
        m.editText.setText("abc");
        // A second export through the same manager shows the encoder serves another animation
        // after finishing.
        assertEquals(360, gifFrames(Files.readAllBytes(new File(m.saveTextImage(m.editText)).toPath())).get(1).getWidth());
    }
}

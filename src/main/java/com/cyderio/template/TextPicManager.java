/*
 * Runs the text-to-picture input of the keyboard as a single shared instance. It manages a popup
 * holding a styled edit text and a second popup listing templates, bubble styles and fonts that
 * restyle that text. Construction prepares the font folder from bundled assets and loads its
 * fonts, and the listeners and tasks of this package work directly on its package-private fields.
 * Text arrives through appendText and insertString, which enforce length and line limits and
 * resize the input popup. Sending renders the text to one temporary image that replaces the
 * previous one.
 */
package com.cyderio.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.etrump.mixlayout.MixLayoutManager;
import com.cyderio.views.FontStyleEditText;
import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.supporter.InputViewManager;
import com.sellarel.input.theme.Utils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

public final class TextPicManager {
    /**
     * An insert that would bring the newline count to this value is refused, so the text holds at
     * most three line breaks.
     */
    private final int maxEnters = 4;
    public FontStyleEditText editText;
    /**
     * The path of the last rendered image, deleted before each new render. It is null when the
     * last render produced no file.
     */
    String imagePath = null;
    Context context;
    /**
     * While this is null, updatePopupPosition does nothing.
     */
    View anchorView ;
    
    TemplateAdapter xfontAdapter = null;
    TemplateAdapter bubbleAdapter = null;
    FontListAdapter fontAdapter = null;
    private PopupWindow morePopup;
    private PopupWindow inputPopup;
    private File fontDir = null;
    Template currentFont = null;
    PopupWindow fontListPopup = null;
    
    /**
     * The cursor saved by appendText, so the next insertString can replace the character before
     * it; -1 means none is saved.
     */
    private int savedCursor = -1;
    private IWXAPI wxApi = null;
    
    private static TextPicManager instance = null;
    
    /**
     * The first caller's context is kept for the life of the instance, and later contexts are
     * ignored.
     */
    public static TextPicManager getInstance(Context c) {
        if (instance == null)
            instance = new TextPicManager(c);
        return instance;
    }
    
    private TextPicManager() {
        anchorView = null;
    }
    
    /**
     * If the font folder is missing, assets are copied on this thread so the fonts exist before
     * refreshFonts loads them. Otherwise the copy runs on a new thread while the existing files
     * are loaded right away.
     */
    private TextPicManager(Context context) {
        anchorView = null;
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        
        initFontDir();
        if (fontDir == null || !fontDir.exists()) {
            copyFontAssets();
        } else {
            AssetCopyTask copyTask = new AssetCopyTask(this);
            new Thread(copyTask).start();
        }
        
        refreshFonts();
    }
    
    /**
     * Deletes the character before the cursor; cursor 0 or empty text does nothing. Style type 0
     * uses the edit text's own deleteCharAt, type 1 removes [cursor-1, cursor) from the Editable,
     * other types delete nothing but still resize the popup.
     */
    private void deleteAt(int cursor) {
        if (cursor > 0 && editText.getText().toString().length() > 0) {
            int type = editText.getStyleType();
            if (type == 0)
                editText.deleteCharAt(cursor);
            else if (1 == type)
                editText.getText().delete(cursor - 1, cursor);
            
            updatePopupPosition(editText.getPreferredHeight());
        }
    }
    
    /**
     * Checks the length limit first, then the newline limit on the text as it would become, then
     * inserts and resizes the popup. When fromPopup is set and appendText saved a cursor above
     * zero, the character before that cursor is deleted and the new text goes in its place. For
     * example, with style type 1 and a saved cursor of 1, the first character is replaced.
     */
    private void insertText(String text, boolean fromPopup) {
        int insertHere = editText.getSelectionStart();
        int limit = editText.getMaxLength();
        int length = editText.getText().length();
        if (length >= limit || text.length() + length >= limit)
            Toast.makeText(context, R.string.max_words_limits,
                    Toast.LENGTH_SHORT).show();
        if (length >= limit)
            return;
        
        String currentInput = editText.getText().toString() + text;
        int enterCount = 0;
        // Counting covers the current text plus the new text. For example, three existing line
        // breaks plus an inserted newline make four, so the insert is refused with a message.
        for (int i = 0; i < currentInput.length(); i++)
            if (currentInput.charAt(i) == '\n')
                enterCount++;
        
        if (enterCount >= maxEnters)
            Toast.makeText(context, R.string.max_enter_limits, Toast.LENGTH_SHORT)
                    .show();
        else {
            if (savedCursor > 0 && fromPopup) {
                deleteAt(savedCursor);
                insertHere = savedCursor - 1;
                savedCursor = -1;
            }
            
            editText.getText().insert(insertHere, text);
            updatePopupPosition(editText.getPreferredHeight());
        }
    }
    
    /**
     * Resizes the input popup and moves it so its bottom edge sits on the anchor's top edge. In
     * portrait, the height is the text height plus a 30 dp margin, but never below the dialog
     * height resource. For example, 200 px of text with a 90 px margin gives 290, which is raised
     * to the resource value if that is larger. In landscape, the height is always the resource
     * value.
     */
    private void updatePopupPosition(int height) {
        if (anchorView != null) {
            int width = ScreenInfo.screenWidth - 1;
            int fixedHeight = (int) context.getResources().getDimension(
                    R.dimen.text_pic_input_dlg_height);
            int textHeight = height + ScreenInfo.dpToPx(30.0F);
            if (textHeight < fixedHeight)
                textHeight = fixedHeight;
            
            if (ScreenInfo.screenWidth > ScreenInfo.screenHeight) { // landscape
                height = fixedHeight;
            } else {
                height = textHeight;
            }
            
            inputPopup.setAnimationStyle(0);
            inputPopup.update(anchorView, -1, -anchorView.getHeight() - height,
                    width, height);
        }
        
    }
    
    public final IWXAPI getWxApi() {
        return wxApi;
    }
    
    /**
     * The synchronous form of SaveTextTask's rendering. It returns "" for blank text, null when
     * rendering produced no file, and otherwise the new path, which also becomes imagePath.
     */
    public final String saveTextImage(FontStyleEditText editText) {
        if (editText.getText().toString().trim().length() == 0) {
            Toast.makeText(context, R.string.hint_text_empty, Toast.LENGTH_SHORT)
                    .show();
            return "";
        }
        
        // delete last image generated
        if (imagePath != null) {
            new File(imagePath).delete();
            imagePath = null;
        }
        
        String outputPath = editText.renderToFile(newTempPath());
        if (!new File(outputPath).exists()) {
            outputPath = null;
        }
        
        imagePath = outputPath;
        return imagePath;
    }
    
    private void applyFont(String zipPath) {
        new Template(zipPath).loadInto(this, null);
    }
    
    /**
     * The first call inflates the popup, wires its two buttons and applies the last used template.
     * After that, each call toggles the popup. A showing popup is reset and dismissed. A hidden
     * one is cleared, sized and shown just above the anchor, with the anchor's text-picture icon
     * marked selected.
     */
    public final void showInputPopup(View anchor) {
        if (this.inputPopup == null) {
            View v = LayoutInflater.from(context).inflate(
                    R.layout.dialog_text_pic_input, null);
            
            TemplateClickListener clickListener = new TemplateClickListener(
                    this);
            v.findViewById(R.id.text_pic_input_btn).setOnClickListener(
                    clickListener);
            v.findViewById(R.id.text_pic_input_template).setOnClickListener(
                    clickListener);
            // Keeps updatePopupPosition inert while the template is applied, since inputPopup is
            // not assigned until after that.
            anchorView = null;
            editText = (FontStyleEditText) v.findViewById(R.id.edit_text_pic);
            applyFont(getLastFontPath()); // always set last used font
            
            this.inputPopup = new PopupWindow(v);
            selectedFont = null;
        }
        
        if (this.inputPopup != null) {
            if (this.inputPopup.isShowing()) {
                this.resetInput();
            } else {
                this.editText.setText("");
                anchorView = anchor;
                savedCursor = -1;
                int width = ScreenInfo.screenWidth - 1;
                int height = (int) context.getResources().getDimension(
                        R.dimen.text_pic_input_dlg_height);
                // Style type 1 sizes the popup to the text's preferred height plus the edit text's
                // vertical padding, instead of the fixed dialog height.
                if (this.editText.getStyleType() == 1)
                    height = this.editText.getPreferredHeight()
                            + this.editText.getPaddingTop()
                            + this.editText.getPaddingBottom();
                
                this.inputPopup.setWidth(width);
                this.inputPopup.setHeight(height);
                
                View toggleButton = anchor.findViewById(R.id.icon_text_pic);
                if (toggleButton != null)
                    toggleButton.setSelected(true);
                this.inputPopup.showAsDropDown(anchor, -1, -anchor.getHeight() - height);
                InputViewManager.getInstance().getCurrentView().updateIconState();
            }
        }
        
    }
    
    /**
     * Copies the bundled "etfont" asset folder into fontDir, creating the folder first if needed.
     */
    final void copyFontAssets() {
        if (fontDir == null)
            initFontDir();
        if (!fontDir.exists())
            fontDir.mkdirs();
        AssetManager asset = context.getAssets();
        Utils.copyAssetDir(asset, "etfont", fontDir);
    }
    
    /**
     * Uses external storage when it is mounted, and otherwise the app's private files directory,
     * each with an "etfont" subfolder.
     */
    private void initFontDir() {
        String es = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(es)) {
            fontDir = new File(Environment.getExternalStorageDirectory(),
                    "etfont");
        } else {
            fontDir = new File(context.getFilesDir(), "etfont");
        }
    }
    
    /**
     * Returns fontDir/tmp/ followed by the current time in milliseconds, creating tmp if needed.
     * Two calls in the same millisecond return the same path.
     */
    final String newTempPath() {
        File dir = new File(fontDir, "tmp");
        if (!dir.exists())
            dir.mkdirs();
        
        return dir.getAbsolutePath() + File.separator
                + System.currentTimeMillis();
    }
    
    /**
     * Stores the template's zip path under "last_xfont", the key getLastFontPath reads. The
     * previous template's frames are recycled only after the new style is set, and never when the
     * same object is applied again.
     */
    public final void setCurrentFont(Template font) {
        this.editText.setStyle(font);
        updatePopupPosition(editText.getPreferredHeight());
        
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("last_xfont", font.zipPath);
        editor.commit();
        
        if (currentFont != null && currentFont != font) {
            currentFont.recycleFrames();
        }
        currentFont = font;
        
    }
    
    public final void insertString(String str) {
        if (str != null && str.length() > 0)
            insertText(str, true);
        
    }
    
    public final String getFontDir() {
        if (this.fontDir == null)
            initFontDir();
        return new File(fontDir, "fonts").getPath();
    }
    
    /**
     * The first call builds the popup. The template and bubble adapters share one template folder
     * with modes 0 and 1, and the list starts on the template adapter. Later calls toggle the
     * popup, showing it full width at the bottom of the anchor's window.
     */
    public final void showFontList(View anchor) {
        if (this.fontListPopup == null) {
            View v = LayoutInflater.from(context).inflate(R.layout.font_list,
                    null);
            ListView list = (ListView) v
                    .findViewById(R.id.font_list_lists);
            TabCheckListener tabChangeListener = new TabCheckListener(this,
                    list);
            ((RadioGroup) v.findViewById(R.id.font_list_tabs))
                    .setOnCheckedChangeListener(tabChangeListener);
            
            if (fontDir == null)
                initFontDir();
            File xfont = new File(fontDir, "template");
            if (xfontAdapter == null) {
                xfontAdapter = new TemplateAdapter(context, xfont.getAbsolutePath(),
                        0);
                xfontAdapter.refresh();
            }
            list.setAdapter(xfontAdapter);
            if (bubbleAdapter == null) {
                bubbleAdapter = new TemplateAdapter(context, xfont
                        .getAbsolutePath(),
                        1);
                bubbleAdapter.refresh();
            }
            
            AlwaysUsedListener alwaysUsedListener = new AlwaysUsedListener(this);
            
            // Existing adapters are reused, so this listener is attached only when the font
            // adapter is first created.
            if (fontAdapter == null)
                fontAdapter = new FontListAdapter(context, alwaysUsedListener);
            
            list.setOnItemClickListener(new FontItemClickListener(this));
            
            this.fontListPopup = new PopupWindow(v);
        }
        
        if (fontListPopup.isShowing()) {
            fontListPopup.dismiss();
        } else {
            int width = ScreenInfo.screenWidth - 1;
            int height = ScreenInfo.bottomRowHeight - 1;
            fontListPopup.setWidth(width);
            fontListPopup.setHeight(height);
            fontListPopup.setBackgroundDrawable(new ColorDrawable());
            fontListPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            fontListPopup.setFocusable(true);
            fontListPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
        
    }
    
    /**
     * Inserts without replacing, then saves the cursor so that the next insertString replaces the
     * character just before it.
     */
    public final void appendText(String str) {
        insertText(str, false);
        savedCursor = editText.getSelectionStart();
    }
    
    /**
     * Order matters here, because MixLayoutManager must load the folder before
     * FontListAdapter.reload reads its fonts.
     */
    public final void refreshFonts() {
        MixLayoutManager.getInstance().loadFontDir(getFontDir());
        if (this.fontAdapter != null)
            this.fontAdapter.reload();
    }
    
    /**
     * Returns the stored "last_xfont" path if it is non-empty, and otherwise
     * fontDir/template/x_stone.zip.
     */
    public final String getLastFontPath() {
        String lastUsed = null;
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (pref.contains("last_xfont")) {
            lastUsed = pref.getString("last_xfont", "");
            if (lastUsed.length() > 0)
                return lastUsed;
        }
        
        if (fontDir == null)
            initFontDir();
        File xfont = new File(new File(fontDir, "template"), "x_stone.zip");
        return xfont.getPath();
    }
    
    public final boolean isInputShowing() {
        return this.inputPopup == null ? false : this.inputPopup.isShowing();
    }
    
    /**
     * Shows a notice when a type-1 style has nothing to delete. It then forgets any saved append
     * cursor, so a later insertString won't replace text.
     */
    public final void deleteChar() {
        int type = editText.getStyleType();
        int length = editText.getText().toString().length();
        if (type == 1 && length == 0)
            Toast.makeText(context, R.string.no_words_delete,
                    Toast.LENGTH_SHORT).show();
        savedCursor = -1;
        deleteAt(editText.getSelectionStart());
    }
    
    public final void dismissPopups() {
        if (this.inputPopup != null && inputPopup.isShowing()) {
            View toggleButton = InputViewManager.getInstance().getCurrentRootView().findViewById(
                    R.id.icon_text_pic);
            if (toggleButton != null)
                toggleButton.setSelected(false);
            inputPopup.dismiss();
        }
        
        if (this.morePopup != null && morePopup.isShowing())
            morePopup.dismiss();
        if (this.fontListPopup != null && fontListPopup.isShowing())
            fontListPopup.dismiss();
    }
    
    /**
     * Dropping the popups makes the next show call inflate them again; the adapters are kept.
     */
    public final void resetPopups() {
        this.dismissPopups();
        inputPopup = null;
        morePopup = null;
        fontListPopup = null;
    }
    
    public final boolean isAnyShowing() {
        return (inputPopup != null && inputPopup.isShowing()) || (morePopup != null && morePopup.isShowing());
    }
    
    /**
     * The font name picked in the font list. It is cleared when always-used is checked or the
     * input is reset, and FontListAdapter compares against it to highlight a row.
     */
    String selectedFont = null;
    
    public final String getSelectedFont() {
        return selectedFont;
    }
    
    public final void reloadFont() {
        String fontPath = getLastFontPath();
        applyFont(fontPath);
    }
    
    public static boolean isFontLoaded(String path) {
        return path != null && path.length() != 0 && MixLayoutManager.getInstance().getFont(path) != null;
    }
    
    /**
     * Requires inputPopup to exist. Used after sending and when the input popup is toggled off.
     */
    final void resetInput() {
        this.inputPopup.dismiss();
        this.editText.setText("");
        this.editText.setFontName(null);
        
        View toggleButton = InputViewManager.getInstance().getCurrentRootView().findViewById(
                R.id.icon_text_pic);
        if (toggleButton != null)
            toggleButton.setSelected(false);
        
        this.selectedFont = null;
        
        InputViewManager.getInstance().getCurrentView()
                .updateIconState();
    }
}

// Stand-in for the etrump font engine's MixLayoutManager, which lays out and draws text in loaded
// fonts. The work is handed to android.graphics (Typeface.createFromFile, Paint, Canvas).
// Font folders: loadFontDir(dir) loads every folder directly under dir that holds a font file
// (.ttf, .otf or .ttc) as one font, named after that file without its extension; the folder may
// also hold preview.png. Layout options: alignment 0 = left/top, 1 = centre, 2 = right/bottom;
// break mode 0 breaks lines only at '\n', any other mode also where a line would be wider than the
// bitmap; a limited line number of 0 means no limit; with auto adjust the size shrinks by one
// until the text fits (within the line limit) or the minimum font size is reached, and lines
// past the limit are dropped. Text is drawn in black.
package com.etrump.mixlayout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public final class MixLayoutManager {
    private static MixLayoutManager instance = null;

    private final Vector<FontInfo> fonts = new Vector<FontInfo>();
    private List<String> usableNames = null;
    private FontInfo selected = null;
    private String styleFontName = null;
    private float fontSize;
    private int horizontalAlign;
    private int verticalAlign;
    private int breakMode;
    private int limitedLineNumber;
    private boolean autoAdjustFontSize;
    private int minFontSize;

    private MixLayoutManager() {
        reset();
        clearStyle();
    }

    public static MixLayoutManager getInstance() {
        if (instance == null)
            instance = new MixLayoutManager();
        return instance;
    }

    /** Drops the loaded fonts; the next getInstance starts afresh. */
    public void release() {
        fonts.clear();
        selected = null;
        instance = null;
    }

    public void loadFontDir(String dir) {
        fonts.clear();
        File[] folders = new File(dir).listFiles();
        if (folders == null)
            return;
        Arrays.sort(folders);
        for (File folder : folders) {
            File[] files = folder.listFiles();
            if (files == null)
                continue;
            Arrays.sort(files);
            for (File file : files) {
                String fileName = file.getName();
                String lower = fileName.toLowerCase();
                if (lower.endsWith(".ttf") || lower.endsWith(".otf") || lower.endsWith(".ttc")) {
                    try {
                        Typeface typeface = Typeface.createFromFile(file);
                        fonts.add(new FontInfo(fileName.substring(0, fileName.lastIndexOf('.')),
                                folder.getPath(), typeface));
                    } catch (RuntimeException unreadable) {
                        continue;
                    }
                    break;
                }
            }
        }
    }

    public FontInfo getFont(String name) {
        for (FontInfo font : fonts)
            if (font.getName().equals(name))
                return font;
        return null;
    }

    public Vector getFonts() {
        return new Vector<FontInfo>(fonts);
    }

    public String[] getAvailableFonts() {
        String[] names = new String[fonts.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = fonts.get(i).getName();
        return names;
    }

    /** Limits selectFont to these names. */
    public void setFonts(String[] names) {
        usableNames = Arrays.asList(names);
    }

    /** Returns false, keeping no font selected, when the name is not loaded or not usable. */
    public boolean selectFont(String name) {
        selected = null;
        if (usableNames == null || usableNames.contains(name))
            selected = getFont(name);
        return selected != null;
    }

    /** Layout options back to their defaults: centred, lines broken to fit, no line limit. */
    public void reset() {
        horizontalAlign = 1;
        verticalAlign = 1;
        breakMode = 1;
        limitedLineNumber = 0;
        autoAdjustFontSize = false;
        minFontSize = 1;
    }

    /** Style back to its defaults: no style font name, size 16. */
    public void clearStyle() {
        styleFontName = null;
        fontSize = 16.0F;
    }

    /** Font used when no font is selected. */
    public void setFontName(String name) {
        styleFontName = name;
    }

    public void setFontSize(float size) {
        fontSize = size;
    }

    public void setAlignment(int horizontal, int vertical) {
        horizontalAlign = horizontal;
        verticalAlign = vertical;
    }

    public void setLineOptions(int breakMode, int limitedLineNumber,
            boolean autoAdjustFontSize, int minFontSize) {
        this.breakMode = breakMode;
        this.limitedLineNumber = limitedLineNumber;
        this.autoAdjustFontSize = autoAdjustFontSize;
        this.minFontSize = minFontSize;
    }

    /** Width and height of the text's lines, unbroken, at the current size. */
    public int[] measureText(String text) {
        Paint paint = newPaint(fontSize);
        String[] lines = text.split("\n", -1);
        float width = 0;
        for (String line : lines)
            width = Math.max(width, paint.measureText(line));
        return new int[] { (int) Math.ceil(width), (int) Math.ceil(lineHeight(paint) * lines.length) };
    }

    /** Draws the text's lines, unbroken and left aligned, with their top-left corner at (x, y). */
    public void drawTextAt(String text, Bitmap bitmap, int x, int y) {
        Paint paint = newPaint(fontSize);
        Canvas canvas = new Canvas(bitmap);
        float baseline = y - paint.ascent();
        for (String line : text.split("\n", -1)) {
            canvas.drawText(line, x, baseline, paint);
            baseline += lineHeight(paint);
        }
    }

    /** Lays the text out inside the whole bitmap with the alignment and line options, and draws it. */
    public void drawText(String text, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float size = fontSize;
        Paint paint = newPaint(size);
        List<String> lines = breakLines(text, paint, width);
        while (autoAdjustFontSize && size - 1 >= minFontSize && !fits(lines, paint, width, height)) {
            size -= 1;
            paint = newPaint(size);
            lines = breakLines(text, paint, width);
        }
        if (limitedLineNumber > 0 && lines.size() > limitedLineNumber)
            lines = lines.subList(0, limitedLineNumber);
        Canvas canvas = new Canvas(bitmap);
        float lineHeight = lineHeight(paint);
        float top = (height - lineHeight * lines.size()) * verticalAlign / 2;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            float x = (width - paint.measureText(line)) * horizontalAlign / 2;
            canvas.drawText(line, x, top + i * lineHeight - paint.ascent(), paint);
        }
    }

    private List<String> breakLines(String text, Paint paint, int width) {
        List<String> lines = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            if (breakMode != 0)
                for (int end = start + 1; end < paragraph.length(); end++)
                    if (paint.measureText(paragraph, start, end + 1) > width) {
                        lines.add(paragraph.substring(start, end));
                        start = end;
                    }
            lines.add(paragraph.substring(start));
        }
        return lines;
    }

    private boolean fits(List<String> lines, Paint paint, int width, int height) {
        if (limitedLineNumber > 0 && lines.size() > limitedLineNumber)
            return false;
        if (lineHeight(paint) * lines.size() > height)
            return false;
        for (String line : lines)
            if (paint.measureText(line) > width)
                return false;
        return true;
    }

    private Paint newPaint(float size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        FontInfo font = selected != null ? selected : getFont(styleFontName);
        if (font != null)
            paint.setTypeface(font.typeface);
        paint.setTextSize(size);
        paint.setColor(0xFF000000);
        return paint;
    }

    private static float lineHeight(Paint paint) {
        return paint.descent() - paint.ascent();
    }
}

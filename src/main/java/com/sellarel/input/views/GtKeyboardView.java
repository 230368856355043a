/*
 * Builds a keyboard from the latinKeyboard.ini asset, draws its keys and flips key states on
 * touch. The constructor sets up the text paint and parses the asset line by line. The parsers
 * share keyboard, currentRow and currentKey, so a KEYBOARD line must come before any ROW line, and
 * a ROW line before its KEY or KEYS lines. Rows stack downward and keys run left to right, each
 * placed after the one before it. Most sizes are fractions, optionally percentages, of the screen
 * width or of bottomRowHeight minus numberRowHeight, which onMeasure also uses for the view.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;

public class GtKeyboardView extends View
{
    private int  textColor;
    private KeyGroup keyboard;
    private Context context;
    private Paint paint;
    /**
     * Row and key being built while parsing; parseRow clears currentKey so that key placement
     * restarts at each row.
     */
    private KeyRow currentRow;
    private KeyInfo currentKey;
    /**
     * Key under the finger since ACTION_DOWN, or null when the press missed every key.
     */
    private KeyInfo pressedKey;

    public GtKeyboardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        
        Resources res = context.getResources();
        
        // Setup paint for text drawing
        textColor = Color.BLACK;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(res.getDimension(R.dimen.keyboard_font_size));
        paint.setColor(textColor);
        
        loadLayout(context);
    }

    /**
     * Parses the text after '=', and a trailing % divides it by 100: "key_width=10%" gives 0.1 and
     * "key_gap=4" gives 4. A value that fails to parse is logged and defaultValue is returned.
     * This includes a string with no '=', which is then parsed whole.
     */
    private static float parseFloatValue(String sAssign, float defaultValue)
    {
        float value = defaultValue;
        try
        {
            int idx = sAssign.indexOf("=");
            String sValue = null;
            if (sAssign.endsWith("%"))
            {
                sValue = sAssign.substring(idx + 1, sAssign.length() - 1);
                value = Float.parseFloat(sValue) / 100.0f;
            }
            else
            {
                sValue = sAssign.substring(idx + 1, sAssign.length());
                value = Float.parseFloat(sValue);
            }
        }
        catch (NumberFormatException e)
        {
            Log.e("Number format exception", sAssign);
        }

        return value;
    }

    private void loadLayout(Context context)
    {
        // The readers are closed on every exit; an IOException is printed, and the layout keeps
        // whatever was parsed before it.
        try (InputStreamReader isr = new InputStreamReader(context.getAssets().open("latinKeyboard.ini"));
             BufferedReader br = new BufferedReader(isr))
        {
            String line;
            while(null != (line = br.readLine()))
            {
                line = line.trim();
                if (0 == line.length())
                    continue;

                // KEYBOARD, then KEYS, must be tested before KEY, because both also start with
                // "KEY". Lines with any other start are ignored.
                if (line.startsWith("KEYBOARD"))
                {
                    parseKeyboard(line);
                }
                else if (line.startsWith("ROW"))
                {
                    parseRow(line);
                }
                else if (line.startsWith("KEYS"))
                {
                    parseKeys(line);
                }
                else if (line.startsWith("KEY"))
                {
                    parseKey(line);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds one key to currentRow from space-separated name=value tokens, so a label cannot contain
     * a space. Tokens are matched by prefix and case, so the leading KEY token is skipped while
     * the lowercase key_ names are read; unknown tokens are ignored.
     */
    private void parseKey(String line)
    {
        // The first key starts at the row's left margin. Each later key starts at
        // previous left + previous width + gap. Example: margin 8, keys 50 wide, gap 4 puts keys
        // at 8, 62 and 116.
        float left = currentRow.leftMargin;
        if (null != currentKey)
        {
            left = currentKey.left + currentKey.width + currentRow.keyGap;
        }
        currentKey = new KeyInfo(this);
        float width = currentRow.keyWidth;

        String[] keyParams = line.split(" ");
        for (String param : keyParams)
        {
            if (param.startsWith("KEY"))
            {
                // skip it
            }
            else if (param.startsWith("key_code"))
            {
                currentKey.code = parseIntValue(param);
            }
            else if (param.startsWith("key_icon"))
            {
                currentKey.icon = parseDrawable(param);
            }
            else if (param.startsWith("key_label"))
            {
                // key label
                currentKey.label = param.substring(param.indexOf("=") + 1, param.length());
            }
            else if (param.startsWith("key_width"))
            {
                // key_width is a fraction of the screen width. Its fallback is the row's own width
                // as a fraction, so a bad value keeps the row width. On a 1080-wide screen,
                // key_width=15% gives 162.
                width = parseFloatValue(param, currentRow.keyWidth / ScreenInfo.screenWidth) * ScreenInfo.screenWidth;
            }
            else if (param.startsWith("key_bg"))
            {
                // key background icon
                currentKey.background = parseDrawable(param);
            }
        }

        // Keys without key_bg get the keyboard's default background, which the KEYBOARD line must
        // have set.
        if (null == currentKey.background)
        {
            currentKey.background = keyboard.defaultKeyBackground;
        }

        currentKey.setBounds(left, currentRow.top, width, currentRow.height);
        currentRow.addKey(currentKey);
    }

    /**
     * Entries that are not integers become 0, so "97,x,99" gives {97, 0, 99}.
     */
    private static int[] parseIntArray(String[] values)
    {
        int n = values.length;
        int[] intArray = new int[n];
        for (int i = 0; i < n; i++)
        {
            String item = values[i];
            try
            {
                intArray[i] = Integer.parseInt(item);
            }
            catch (NumberFormatException e)
            {
                intArray[i] = 0;
            }
        }

        return intArray;
    }

    /**
     * Adds one key per entry of the comma-separated key_code list, each labelled from the same
     * index of key_label, so key_label needs at least as many entries as key_code. All keys take
     * the row's key width and the default background, and without key_code no key is added.
     */
    private void parseKeys(String line)
    {
        String[] keyParams = line.split(" ");
        String[] labels = new String[0];
        int[] codes = new int[0];
        for (String param : keyParams)
        {
            if (param.startsWith("KEYS"))
            {
                // skip it
            }
            else
            {
                int idx = param.indexOf("=");
                if (param.startsWith("key_label"))
                {
                    String sLabels = param.substring(idx + 1, param.length());
                    labels = sLabels.split(",");
                }
                else if (param.startsWith("key_code"))
                {
                    String sCodes = param.substring(idx + 1, param.length());
                    String[] sCodeArray = sCodes.split(",");
                    codes = parseIntArray(sCodeArray);
                }
            }
        }

        // create keys
        float left = currentRow.leftMargin;
        // left starts at the margin only for the row's first key. If the row already has a key, as
        // after a KEY line, placement continues from that key.
        for (int i = 0; i < codes.length; i++)
        {
            if (null != currentKey)
            {
                left = currentKey.left + currentKey.width + currentRow.keyGap;
            }
            currentKey = new KeyInfo(this);
            currentKey.setBounds(left, currentRow.top, currentRow.keyWidth, currentRow.height);
            currentKey.code = codes[i];
            currentKey.label = labels[i];
            currentKey.background = keyboard.defaultKeyBackground;
            currentRow.addKey(currentKey);
        }
    }

    /**
     * Starts a new KeyGroup. row_gap and row_height are fractions of the keyboard height, so with
     * an available height of 400, row_gap=5% gives 20.
     */
    private void parseKeyboard(String line)
    {
        keyboard = new KeyGroup(this);
        int availableHeight = ScreenInfo.bottomRowHeight - ScreenInfo.numberRowHeight;
        String[] params = line.split(" ");
        for (String param : params)
        {
            if (param.startsWith("KEYBOARD"))
            {
                // skip it
            }
            else if (param.startsWith("row_gap"))
            {
                // read gap between two rows
                keyboard.rowGap = parseFloatValue(param, 0) * availableHeight;
            }
            else if (param.startsWith("row_height"))
            {
                // read row height
                keyboard.rowHeight = parseFloatValue(param, 0) * availableHeight;
            }
            else if (param.startsWith("default_key_bg"))
            {
                // read default key background
                keyboard.defaultKeyBackground = parseDrawable(param);
            }
        }
    }

    /**
     * Starts a new row under the previous one and reads its key width and margins as fractions of
     * the screen width. key_gap is read as a raw pixel count, unlike the rest, so key_gap=4 means
     * 4 pixels.
     */
    private void parseRow(String line)
    {
        // Clearing currentKey makes parseKey and parseKeys start the row's first key at
        // leftMargin.
        currentKey = null;
        // The first row sits one gap down. Each later row starts at previous top + previous height
        // + gap, so gap 10 and height 60 give tops 10, 80 and 150.
        float top = keyboard.rowGap;
        if (null != currentRow)
        {
            top = currentRow.top + currentRow.height + keyboard.rowGap;
        }
        currentRow = new KeyRow(this);
        currentRow.top = top;
        String[] keyParams = line.split(" ");
        for (String param : keyParams)
        {
            if (param.startsWith("ROW"))
            {
                // skip it
            }
            else if (param.startsWith("key_width"))
            {
                // read default key width
                currentRow.keyWidth = parseFloatValue(param, 0) * ScreenInfo.screenWidth;
            }
            else if (param.startsWith("left_margin"))
            {
                // read left margin
                currentRow.leftMargin = parseFloatValue(param, 0) * ScreenInfo.screenWidth;
            }
            else if (param.startsWith("right_margin"))
            {
                // read right margin
                currentRow.rightMargin = parseFloatValue(param, 0) * ScreenInfo.screenWidth;
            }
            else if (param.startsWith("key_gap"))
            {
                // read key gap
                currentRow.keyGap = parseFloatValue(param, 0);
            }
        }

        // A row with no height of its own takes the rowHeight reached through the row's keyboard
        // reference.
        if (0.0f == currentRow.height)
        {
            currentRow.height = currentRow.keyboard.keyboard.rowHeight;
        }

        // A row left with width 0 spans the full screen width.
        if (0.0f == currentRow.width)
        {
            currentRow.width = ScreenInfo.screenWidth;
        }

        keyboard.rows.add(currentRow);
    }

    /**
     * Reads the integer after '=': "key_code=32" gives 32, and text that is not an integer is
     * logged and gives 0.
     */
    private static int parseIntValue(String sAssign)
    {
        int value = 0;
        try
        {
            int idx = sAssign.indexOf("=");
            String sValue = sAssign.substring(idx + 1, sAssign.length());
            value = Integer.parseInt(sValue);
        }
        catch (NumberFormatException e)
        {
            Log.e("Number format exception", sAssign);
        }

        return value;
    }

    /**
     * Looks up the name after '=' as a drawable of this package. An unknown name makes
     * getIdentifier return 0, and getDrawable then throws Resources.NotFoundException, which
     * nothing here catches.
     */
    private Drawable parseDrawable(String sAssign)
    {
        int idx = sAssign.indexOf("=");
        String icon = sAssign.substring(idx + 1, sAssign.length());
        String pkgName = context.getPackageName();
        Resources res = context.getResources();
        int iconId = res.getIdentifier(icon, "drawable", pkgName);
        return res.getDrawable(iconId);
    }

    /**
     * Draws each key in row order: the background stretched to the key's bounds, then the icon if
     * there is one, otherwise the label. Every canvas.translate is undone right after drawing, so
     * each key is placed from the view origin.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        Iterator<KeyRow> itrRow = keyboard.rows.iterator();
        for (; itrRow.hasNext();)
        {
            KeyRow row = itrRow.next();
            Iterator<KeyInfo> itrKey = row.keys.iterator();
            for (; itrKey.hasNext();)
            {
                KeyInfo key = itrKey.next();
                Paint.FontMetricsInt fm = key.keyboard.paint.getFontMetricsInt();
                if (null != key.background)
                {
                    key.background.setBounds(0, 0, (int)key.width, (int)key.height);
                    canvas.translate(key.left, key.top);
                    key.background.draw(canvas);
                    canvas.translate(-key.left, -key.top);
                }

                // The icon keeps its intrinsic size and is centred in the key; a key with an icon
                // does not draw its label.
                if (null != key.icon)
                {
                    int width = key.icon.getIntrinsicWidth();
                    int height = key.icon.getIntrinsicHeight();
                    key.icon.setBounds(0, 0, width, height);
                    canvas.translate(key.left + (key.width - width) / 2,
                                     key.top + (key.height - height) / 2);
                    key.icon.draw(canvas);
                    canvas.translate(-key.left - (key.width - width) / 2,
                                     -key.top - (key.height - height) / 2);
                }
                else if (null != key.label)
                {
                    // draw label text
                    float left = key.left;
                    float len = key.keyboard.paint.measureText(key.label);
                    left += (key.width - len) / 2;

                    // Centres the font box vertically, then moves down to the baseline. Example:
                    // key top 80, height 60, fm.top -30 and fm.bottom 8 give fontHeight 38, top 80
                    // + 11 = 91, and baseline 91 + 30 - 1 = 120.
                    int fontHeight = fm.bottom - fm.top;
                    float top = key.top;
                    top += (key.height - fontHeight) / 2;
                    top = top - fm.top - 1;
                    canvas.drawText(key.label, left, top, key.keyboard.paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Height is forced to the keyboard height plus top padding; the width spec is passed
        // through unchanged.
        int height = ScreenInfo.bottomRowHeight - ScreenInfo.numberRowHeight;
        height += getPaddingTop();
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        // Moves and other actions change no key state.
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:  
            // A press takes the first row whose bounds hold the point, then the first key of that
            // row that holds it. Edges are inclusive, so a point on a shared edge goes to the
            // earlier key. Once a row matches, the search stops there even if no key was hit.
            KeyInfo key = null;
            Iterator<KeyRow> itrRow = keyboard.rows.iterator();
            for(; itrRow.hasNext();)
            {
                KeyRow row = itrRow.next();
                if (x >= row.left && x <= (row.left + row.width) && y >= row.top && y <= (row.top + row.height))
                {
                    Iterator<KeyInfo> itrKey = row.keys.iterator();
                    for (; itrKey.hasNext();)
                    {
                        KeyInfo k = itrKey.next();
                        if (x >= k.left && x <= (k.left + k.width) && y >= k.top && y <= (k.top + k.height))
                        {
                            key = k;
                            break;
                        }
                    }

                    break;
                }
            }

            pressedKey = key;
            if (null != pressedKey)
            {
                // highlighted is flipped here and flipped back on ACTION_UP, so it stays inverted
                // only while the finger is down.
                pressedKey.highlighted = !pressedKey.highlighted;
                invalidate();
            }
            break;
  
        case MotionEvent.ACTION_UP:
            if (null != pressedKey)
            {
                pressedKey.highlighted = !pressedKey.highlighted;
                // pressed toggles only for enabled keys, once per completed press.
                if (pressedKey.enabled)
                    pressedKey.pressed = !pressedKey.pressed;
                invalidate();
            }
            // A missed press leaves pressedKey null, so the matching UP changes nothing.
            pressedKey = null;
            break;
        }
        // The view takes the whole gesture, clickable or not, so the UP that ends it arrives here.
        super.onTouchEvent(event);
        return true;
    }
}

/*
 * Implements one keyboard key as a View that holds a separate code, label and icon for each of
 * four keyboard modes (pinyin, eng, shift, number). The constructor reads all four sets from the
 * view's styled XML attributes, filling gaps from other modes. The current mode then picks the set
 * that getCode, getLabel and onDraw use. Drawing goes into an offscreen bitmap that is repainted
 * only while needsRedraw is set. The public setters change one mode's values and set that flag so
 * the next draw repaints the cache.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.sellarel.input.StyleAttrs;
import com.sellarel.input.keyboard.KeyboardMode;
import com.sellarel.input.supporter.SkinManager;

public class Key extends View {
    /**
     * Values used in engMode; a width of -1 means the label has not been measured with the current
     * paint, and onDraw measures and caches it.
     */
    private int engCode = 0;
    private Drawable engIcon = null;
    private String engLabel = null;
    private float engLabelWidth = -1f;
    /**
     * Created at the view's size on the first onDraw, and dropped by onLayout when the size
     * changes so the next draw recreates it.
     */
    private Bitmap cacheBitmap;
    private Paint labelPaint;
    private Paint subLabelPaint;
    private Canvas offscreenCanvas;
    private boolean sticky = false;
    /**
     * Set false by setMode(pinyinMode); while false, onDraw paints the pinyin label uppercased.
     */
    private boolean upperCase = true;
    private boolean holdable = false;
    private float labelWidth = -1f;
    private String label = null;
    private String subLabel = null;
    private float subLabelWidth = -1f;
    private Drawable pinyinIcon = null;
    private Drawable disabledIcon = null;
    /**
     * XML label and code kept apart from label and code, which setLabel and setDeleteCode
     * overwrite, so setMode(pinyinMode) can restore them.
     */
    private String baseLabel;
    /**
     * Dirty flag for cacheBitmap: onDraw repaints the cache only while it is true, and clears it
     * before painting.
     */
    protected boolean needsRedraw = true;
    private int shiftCode = 0;
    private Drawable shiftIcon = null;
    private String shiftLabel = null;
    private float shiftLabelWidth = -1f;
    private int numberCode = 0;
    private String numberLabel = null;
    private Drawable numberIcon = null;
    private float numberLabelWidth = -1f;
    private int baseCode = 0;
    private int code = 0;
    /**
     * Selects which of the four code, label and icon sets the getters and onDraw use.
     */
    protected KeyboardMode mode = KeyboardMode.pinyinMode;
    /**
     * Resource id of the pinyin icon, reloaded by setMode(pinyinMode); only values above 0 count
     * as an icon.
     */
    private int iconResId;

    /**
     * Reads pinyin values first because the other modes default to them. A key declaring only code
     * 97 and label "a" ends with engCode 97, engLabel "a", shiftCode 97, shiftLabel "A",
     * numberCode 97 and numberLabel "a".
     */
    public Key(final Context ctx, final AttributeSet attr) {
        super(ctx, attr);
        final Resources resources = ctx.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        this.setClickable(true);
        Drawable keyDrawable = null;

        this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.labelPaint.setColor(SkinManager.defaultTextColor);
        // Converts the skin's sp size to pixels with the display's scaled density, so a density of
        // 2 turns 16 sp into 32 px.
        final float keyTextSizeInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SkinManager.keyTextSize, dm);
        this.labelPaint.setTextSize(keyTextSizeInPx);
        this.labelPaint.setTypeface(Typeface.SANS_SERIF);

        this.subLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.subLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SkinManager.hintTextSize, dm));
        this.subLabelPaint.setColor(SkinManager.longClickTextColor);
        this.subLabelPaint.setTypeface(Typeface.SANS_SERIF);

        if (SkinManager.textEdge) {
            this.labelPaint.setShadowLayer(0.1f, 1f, 1f, SkinManager.keyTextColor);
        }
        this.offscreenCanvas = new Canvas();

        final String packageName = ctx.getPackageName();
        // Indices below are positions within StyleAttrs.KEY; the array is recycled only at the end
        // of the constructor, so every read must come before that.
        final TypedArray keyAttrs = ctx.obtainStyledAttributes(attr, StyleAttrs.KEY);

        String iconName = null;

        // Pinyin icon
        if (keyAttrs.hasValue(5)) {
            // The name is kept so a disabled-icon name can be derived from it further down.
            iconName = keyAttrs.getString(5);
            // getIdentifier returns 0 when no drawable of that name exists in this package.
            final int resId = resources.getIdentifier(iconName, "drawable",
                    packageName);
            this.pinyinIcon = resources.getDrawable(resId);
            this.iconResId = resId;
        }

        this.code = keyAttrs.getInt(0, 0);
        this.baseLabel = keyAttrs.getString(1);
        this.baseCode = this.code;
        this.label = this.baseLabel;

        this.sticky = keyAttrs.getBoolean(2, false);

        if (keyAttrs.hasValue(4)) {

            // Overrides the text size set on labelPaint above, so it must run after the paint is
            // built.
            this.setTextSizeSp(keyAttrs.getInteger(4, 0));
        }

        // English case
        this.engCode = keyAttrs.getInt(9, this.code);
        // The English code defaults to the pinyin code read above.
        this.engLabel = keyAttrs.getString(7);
        if (this.engLabel == null) {
            this.engLabel = this.label; // fall back to the pinyin label
        }
        // English icon
        if (keyAttrs.hasValue(8)) {
            this.engIcon = resources.getDrawable(resources.getIdentifier(keyAttrs.getString(8), "drawable", packageName));
        }

        // Shift case
        this.shiftCode = keyAttrs.getInt(12, this.engCode);
        // The shift code defaults to engCode. Without its own label, the shift label is engLabel
        // uppercased, so "a" gives "A". A null engLabel leaves it null.
        this.shiftLabel = keyAttrs.getString(10);
        if (this.shiftLabel == null) {
            this.shiftLabel = this.engLabel == null ? null : this.engLabel.toUpperCase();
        }

        // Without its own shift icon, the key shares the English Drawable instance, so bounds set
        // on one apply to both.
        if (keyAttrs.hasValue(11)) {
            this.shiftIcon = resources.getDrawable(resources.getIdentifier(keyAttrs.getString(11), "drawable", packageName));
        } else if (this.engIcon != null) {

            this.shiftIcon = this.engIcon;
        }
        // Number case
        this.numberCode = keyAttrs.getInt(15, this.code);
        // Number mode falls back to the pinyin code and label, not to the English ones.
        this.numberLabel = keyAttrs.getString(13);
        if (this.numberLabel == null) {
            this.numberLabel = this.label;
        }
        if (keyAttrs.hasValue(14)) {
            this.numberIcon = resources.getDrawable(resources.getIdentifier(keyAttrs.getString(14), "drawable", packageName));
        }
        // Long click case
        this.setLongClickable(false);
        // Long click is enabled only when a sub label is declared. A sub label also moves the main
        // icon and label 3 px down.
        if (keyAttrs.hasValue(20)) {
            this.subLabel = keyAttrs.getString(20);
            this.setLongClickable(true);
        }

        // -1 marks no disabled icon. An explicit attribute wins over the derived name. Because
        // getIdentifier yields 0 for an unknown name, the check below loads nothing in that case.
        int resId = -1;
        if (keyAttrs.hasValue(16)) {
            resId = resources.getIdentifier(keyAttrs.getString(16), "drawable", packageName);
        } else if (iconName != null) { // Assume disable state graphics named as
                                       // xxx_disable for enabled graphics xxx
            iconName = iconName + "_disable";
            resId = resources.getIdentifier(iconName, "drawable", packageName);
        }
        if (resId > 0) {
            this.disabledIcon = resources.getDrawable(resId);
        }

        final SkinManager sm = SkinManager.getInstance(ctx);

        final StateListDrawable sld = new StateListDrawable();

        // "function" selects the blue key background; null or "normal" selects the plain one. Any
        // other value leaves keyDrawable null.
        String keyType = keyAttrs.getString(17);
        if (keyType != null && keyType.equalsIgnoreCase("function")) {
            keyDrawable = sm.getBlueKeyDrawable();
        } else if (keyType == null || keyType.equalsIgnoreCase("normal")) {
            keyDrawable = sm.getKeyDrawable();
        }
        Drawable pressedKeyDrawable;
        // The pressed background comes from the attribute via SkinManager when given, otherwise
        // from the skin's default pressed drawable.
        if (keyAttrs.hasValue(6)) {
            resId = resources.getIdentifier(keyAttrs.getString(6), "drawable", packageName);
            pressedKeyDrawable = sm.getSkinDrawable(resId);
        } else {
            pressedKeyDrawable = sm.getPressedKeyDrawable();
        }

        // StateListDrawable uses the first state set that matches, in the order added. Pressed and
        // selected are therefore tested before plain enabled, and EMPTY_STATE_SET catches every
        // remaining state, including disabled.
        sld.addState(View.PRESSED_ENABLED_STATE_SET, pressedKeyDrawable);
        sld.addState(View.ENABLED_SELECTED_STATE_SET, pressedKeyDrawable);
        sld.addState(View.ENABLED_STATE_SET, keyDrawable);
        sld.addState(View.EMPTY_STATE_SET, keyDrawable);

        this.setBackgroundDrawable(sld);

        keyAttrs.recycle();
    }

    /**
     * Sizes every non-null icon to the given area. Shared instances, such as a shift icon copied
     * from the English one, are simply set twice to the same bounds.
     */
    private void layoutIcons(final int w, final int h) {
        if (this.pinyinIcon != null) {
            this.setDrawableBounds(w, h, this.pinyinIcon);
        }
        if (this.engIcon != null) {
            this.setDrawableBounds(w, h, this.engIcon);
        }
        if (this.shiftIcon != null) {
            this.setDrawableBounds(w, h, this.shiftIcon);
        }
        if (this.numberIcon != null) {
            this.setDrawableBounds(w, h, this.numberIcon);
        }
        if (this.disabledIcon != null) {
            this.setDrawableBounds(w, h, this.disabledIcon);
        }
    }

    /**
     * Centers the icon. Subtraction binds tighter than >>, so left is (w - intrinsicWidth) / 2.
     * For w=100, h=80 and a 40x30 icon: left 30, top 25 (28 with a sub label), bounds 30,28 to
     * 70,58. Nothing happens before layout, while w or h is 0.
     */
    private void setDrawableBounds(final int w, final int h, final Drawable drawable) {
        if (w > 0 && h > 0 && drawable != null) {
            final int intrinsicWidth = drawable.getIntrinsicWidth();
            final int intrinsicHeight = drawable.getIntrinsicHeight();

            int left = w - intrinsicWidth >> 1;
            int top = h - intrinsicHeight >> 1;
            if (this.subLabel != null) {
                top += 3;
            }

            // Centered, or inset by 4px on a side the icon does not fit into
            if (w <= intrinsicWidth) {
                left = 4;
            }
            if (h <= intrinsicHeight) {
                top = 4;
            }
            // Too-wide icons are squeezed into w - 8. For w=30 and an intrinsic width of 40: left
            // 4, width 22, so the icon spans 4 to 26.
            int width = w <= intrinsicWidth ? w - 8 : intrinsicWidth;
            int height = h <= intrinsicHeight ? h - 8 : intrinsicHeight;
            drawable.setBounds(left, top, left + width, top + height);
        }
    }

    /**
     * Centers the text horizontally using the measured width passed in. The baseline comes from
     * the negative ascent: for h=80 and ascent -20, ypos is (80 + 20 - 6) / 2 = 47, or 50 with a
     * sub label.
     */
    private void drawLabel(final Canvas canvas, final String labelText, final float width) {
        if (labelText != null) {
            final Paint.FontMetrics fm = this.labelPaint.getFontMetrics();
            final float xpos = (this.getWidth() - width) / 2;
            float ypos = (this.getHeight() - fm.ascent - 6f) / 2;
            if (this.subLabel != null) {
                ypos += 3f;
            }
            canvas.drawText(labelText, xpos, ypos, this.labelPaint);
        }
    }

    /**
     * English and shift share one icon slot, so setting either replaces both. Bounds use the
     * current size; before layout they are left for onLayout to set.
     */
    private void setIconForMode(final Drawable icon, final KeyboardMode kmode) {
        final int w = this.getWidth();
        final int h = this.getHeight();
        switch (kmode) {
        case pinyinMode:
            this.pinyinIcon = icon;
            this.setDrawableBounds(w, h, this.pinyinIcon);
            break;
        case engMode:
        case shiftMode:
            this.shiftIcon = icon; // keep in sync
            this.engIcon = icon;
            this.setDrawableBounds(w, h, this.engIcon);
            this.setDrawableBounds(w, h, this.shiftIcon);
            break;
        case numberMode:
            this.numberIcon = icon;
            this.setDrawableBounds(w, h, this.numberIcon);
            break;
        default:
            break;
        }
        this.needsRedraw = true;
        this.invalidate();
    }

    /**
     * Passing null empties the current mode's icon slot, so onDraw falls back to that mode's
     * label.
     */
    private void resetIcon() {
        this.setIconForMode(null, this.mode);
    }

    /**
     * Returns the code of the current mode, falling back to the pinyin code for any other mode
     * value.
     */
    public final int getCode() {
        int keyCode;
        switch (this.mode) {
        case pinyinMode:
            keyCode = this.code;
            break;
        case engMode:
            keyCode = this.engCode;
            break;
        case shiftMode:
            keyCode = this.shiftCode;
            break;
        case numberMode:
            keyCode = this.numberCode;
            break;
        default:
            keyCode = this.code;
        }
        return keyCode;
    }

    // APIs
    public final void setIconResource(final int resId) {
        if (resId < 0) {
            this.resetIcon();
            return;
        }
        this.setIconForMode(this.getResources().getDrawable(resId), this.mode);
    }

    /**
     * Unlike setIconResource, there is no negative-id check here; the id is always resolved.
     */
    public final void setIconResourceForMode(final int resId, final KeyboardMode kmode) {
        this.setIconForMode(this.getResources().getDrawable(resId), kmode);
    }

    /**
     * Only a switch to pinyinMode restores the XML label, code and icon and clears upperCase. The
     * other modes keep their current sets.
     */
    public final void setMode(final KeyboardMode kmode) {
        this.mode = kmode;
        if (KeyboardMode.pinyinMode == kmode) {
            this.label = this.baseLabel;
            this.upperCase = false;
            this.labelWidth = -1f;
            this.code = this.baseCode;

            // Loads a new Drawable for the XML icon, replacing any pinyin icon set through
            // setIconForMode, and sizes it to the current view.
            if (this.iconResId > 0) {
                this.pinyinIcon = this.getResources().getDrawable(this.iconResId);
                this.setDrawableBounds(this.getWidth(), this.getHeight(), this.pinyinIcon);
            }
        }
        this.needsRedraw = true;
        this.invalidate();
    }

    /**
     * English and shift labels are kept in step by case, so newLabel must be non-null in those
     * modes. Every cached width is reset because any label may have changed. The view is marked
     * dirty but not invalidated here.
     */
    public final void setLabel(final String newLabel) {
        switch (this.mode) {
        case pinyinMode:
            this.label = newLabel;
            break;
        case engMode:
            this.engLabel = newLabel;
            this.shiftLabel = newLabel.toUpperCase(); // in sync
            break;
        case shiftMode:
            this.shiftLabel = newLabel;
            this.engLabel = newLabel.toLowerCase(); // in sync
            break;
        case numberMode:
            this.numberLabel = newLabel;
            break;
        default:
            break;
        }
        this.labelWidth = -1f;
        this.engLabelWidth = -1f;
        this.shiftLabelWidth = -1f;
        this.numberLabelWidth = -1f;
        this.needsRedraw = true;
    }

    /**
     * Only the pinyin label's text depends on upperCase, so only its width is reset.
     */
    public final void setUpperCase(final boolean upper) {
        this.upperCase = upper;
        this.labelWidth = -1f;
        this.needsRedraw = true;
    }

    /**
     * Overwrites the current mode's code, with English and shift kept equal. In pinyin mode
     * baseCode keeps the XML value, so setMode(pinyinMode) restores it.
     */
    public final void setDeleteCode() {
        switch (this.mode) {
        case pinyinMode:
            this.code = -106;
            break;
        case engMode:
        case shiftMode:
            this.shiftCode = -106;
            this.engCode = -106;
            break;
        case numberMode:
            this.numberCode = -106;
            break;
        default:
            break;
        }
    }

    /**
     * Every mode gets the same Drawable instance. Storing the id lets setMode(pinyinMode) reload
     * it later.
     */
    public final void setAllIcons(final int resID) {
        if (resID < 0) {
            this.resetIcon();
        } else {
            this.iconResId = resID;
            this.numberIcon = this.shiftIcon = this.engIcon = this.pinyinIcon = this.getResources().getDrawable(resID);
            this.layoutIcons(this.getWidth(), this.getHeight());
        }
        this.needsRedraw = true;
        this.invalidate();
    }

    public final void setHoldable(final boolean holdable) {
        this.holdable = holdable;
    }

    /**
     * Picks the current mode's label when it is non-null, otherwise the pinyin label.
     */
    public final String getLabel() {
        return KeyboardMode.shiftMode == this.mode && this.shiftLabel != null ? this.shiftLabel : (KeyboardMode.engMode == this.mode && this.engLabel != null ? this.engLabel
                : (KeyboardMode.numberMode == this.mode && this.numberLabel != null ? this.numberLabel : this.label));
    }

    /**
     * All label widths were measured with the old size, so each is reset and remeasured on the
     * next draw.
     */
    public final void setTextSizeSp(final int spVal) {
        final DisplayMetrics dm = this.getResources().getDisplayMetrics();
        final float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, dm);

        this.labelPaint.setTextSize(fpx);
        this.labelWidth = -1f;
        this.engLabelWidth = -1f;
        this.shiftLabelWidth = -1f;
        this.numberLabelWidth = -1f;
        this.needsRedraw = true;
    }

    /**
     * Color does not affect measured widths, so only the cache is marked dirty.
     */
    public final void setTextColor(final int color) {
        this.labelPaint.setColor(color);
        this.needsRedraw = true;
    }

    public final boolean isSticky() {
        return this.sticky;
    }

    public final boolean isUpperCase() {
        return this.upperCase;
    }

    public final boolean isHoldable() {
        return this.holdable;
    }

    public final String getSubLabel() {
        return this.subLabel;
    }

    /**
     * The cache bitmap is sized at the first draw and again after a layout changes the size. When
     * nothing is dirty, the cached pixels are copied as they are.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (this.cacheBitmap == null) {
            this.cacheBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            this.offscreenCanvas.setBitmap(this.cacheBitmap);
        }
        if (!this.needsRedraw) {
            canvas.drawBitmap(this.cacheBitmap, 0, 0, null);
            return;
        }
        final Canvas oc = this.offscreenCanvas;
        // Cleared before painting, so a setter called during the draw marks the cache dirty again.
        this.needsRedraw = false;
        if (this.cacheBitmap != null) {
            // Clears the previous contents so a label or icon from another mode does not remain
            // under the new one.
            this.cacheBitmap.eraseColor(Color.TRANSPARENT);
        }

        // A disabled key with a disabled icon shows only that icon, without label or sub label. A
        // disabled key without one is drawn as if enabled.
        if (!this.isEnabled() && this.disabledIcon != null) {
            this.disabledIcon.draw(oc);
            canvas.drawBitmap(this.cacheBitmap, 0, 0, null);
            return;
        }
        switch (this.mode) {
        case pinyinMode:
            if (this.pinyinIcon != null) {
                this.pinyinIcon.draw(oc);
                break;
            } else if (this.label != null) {
                String text = this.label;
                // With upperCase false, a label "a" is drawn as "A".
                if (!this.upperCase) {
                    text = this.label.toUpperCase();
                }
                // Measures the string actually drawn, and caches the width until a setter resets
                // it.
                if (this.labelWidth < 0) {
                    this.labelWidth = this.labelPaint.measureText(text);
                }

                this.drawLabel(oc, text, this.labelWidth);
            }
            break;
        case engMode:
            if (this.engIcon != null) {
                this.engIcon.draw(oc);
            } else if (this.engLabel != null) {
                if (this.engLabelWidth < 0) {
                    this.engLabelWidth = this.labelPaint.measureText(this.engLabel);
                }
                this.drawLabel(oc, this.engLabel, this.engLabelWidth);
            }
            break;
        case shiftMode:
            if (this.shiftIcon != null) {
                this.shiftIcon.draw(oc);
            } else if (this.shiftLabel != null) {
                if (this.shiftLabelWidth < 0) {
                    this.shiftLabelWidth = this.labelPaint.measureText(this.shiftLabel);
                }
                this.drawLabel(oc, this.shiftLabel, this.shiftLabelWidth);
            }
            break;
        case numberMode:
            if (this.numberIcon != null) {
                this.numberIcon.draw(oc);
            } else if (this.numberLabel != null) {
                if (this.numberLabelWidth < 0) {
                    this.numberLabelWidth = this.labelPaint.measureText(this.numberLabel);
                }
                this.drawLabel(oc, this.numberLabel, this.numberLabelWidth);
            }
            break;
        default:
            break;
        }

        // The sub label is centered with its baseline at 30% of the height, so h=80 puts it at 24.
        // Its width is measured once and never reset.
        if (this.subLabel != null) {
            if (this.subLabelWidth < 0) {
                this.subLabelWidth = this.subLabelPaint.measureText(this.subLabel);
            }
            final float xpos = (this.getWidth() - this.subLabelWidth) / 2;
            final float ypos = this.getHeight() * 0.3f;

            oc.drawText(this.subLabel, xpos, ypos, this.subLabelPaint);
        }

        canvas.drawBitmap(this.cacheBitmap, 0, 0, null);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only real size changes matter. Icons get new bounds, and a cache of the wrong size is
        // dropped so onDraw recreates it at the new size.
        if (changed) {
            final int w = right - left;
            final int h = bottom - top;
            if (w > 0 && h > 0) {
                this.layoutIcons(w, h);
                // A new size needs a bitmap of that size and a repaint.
                if (this.cacheBitmap != null && (this.cacheBitmap.getWidth() != w || this.cacheBitmap.getHeight() != h)) {
                    this.cacheBitmap = null;
                    this.needsRedraw = true;
                }
            }
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        this.needsRedraw = true;
        this.invalidate();
    }
}

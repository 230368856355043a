package com.sellarel.input;

/**
 * Attribute id arrays for obtainStyledAttributes. The position in each array is the index the
 * reading class uses, and the ids ascend (res/values/attrs.xml declares them in this order).
 */
public final class StyleAttrs {
    /** Read by views.Key: 0 code .. 20 subLabel. */
    public static final int[] KEY = {
        R.attr.code, R.attr.label, R.attr.sticky, R.attr.unused3, R.attr.textSize,
        R.attr.icon, R.attr.pressedBackground, R.attr.engLabel, R.attr.engIcon, R.attr.engCode,
        R.attr.shiftLabel, R.attr.shiftIcon, R.attr.shiftCode, R.attr.numberLabel,
        R.attr.numberIcon, R.attr.numberCode, R.attr.disabledIcon, R.attr.keyType,
        R.attr.unused18, R.attr.unused19, R.attr.subLabel
    };

    /** Read by settings.SeekBarPreference: 0 min, 1 step. */
    public static final int[] seekBarPreference = { R.attr.min, R.attr.step };
}

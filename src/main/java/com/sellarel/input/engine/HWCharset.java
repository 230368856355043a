/*
 * Charset flags that HWReng passes as ints, through getValue(), to its native SetCharset. The Han
 * sets sit in the low byte that HW_CHARSET_HAN_MASK covers, while Latin, Hangul and Japanese each
 * take one higher bit.
 */
package com.sellarel.input.engine;

public enum HWCharset {
	HW_CHARSET_NULL(0x00),
    HW_CHARSET_BIG5(0x01),
    HW_CHARSET_GB2312(0x02),
    HW_CHARSET_GB13000(0x03),
    HW_CHARSET_GB18030(0x04),
    HW_CHARSET_HKSCS(0x10),
    HW_CHARSET_EXTA(0x20),
    HW_CHARSET_EXTB(0x40),
    HW_CHARSET_EXTC(0x80),
    HW_CHARSET_HAN_MASK(0xFF),
    HW_CHARSET_LATIN(0x100),
    HW_CHARSET_HANGUL(0x200),
    HW_CHARSET_JAPANESE(0x400);
    
    private final int charsetValue;
    
    private HWCharset(int charsetValue) {
        this.charsetValue = charsetValue;
    }

    public final int getValue() {
        return charsetValue;
    }
}

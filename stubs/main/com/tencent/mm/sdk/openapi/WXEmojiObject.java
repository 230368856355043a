// Stand-in for the WeChat open SDK's WXEmojiObject.
package com.tencent.mm.sdk.openapi;

public final class WXEmojiObject {
    public byte[] emojiData;
}

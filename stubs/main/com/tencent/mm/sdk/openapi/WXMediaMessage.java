// Stand-in for the WeChat open SDK's WXMediaMessage.
package com.tencent.mm.sdk.openapi;

public final class WXMediaMessage {
    public WXEmojiObject mediaObject;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(WXEmojiObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}

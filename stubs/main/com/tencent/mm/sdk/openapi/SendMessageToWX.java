// Stand-in for the WeChat open SDK's SendMessageToWX, whose Req sends a message to WeChat.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static final class Req {
        public WXMediaMessage message;
    }
}

// Stand-in for the WeChat open SDK's request that sends a message to WeChat (obfuscated name j).
package com.tencent.mm.sdk.openapi;

public final class j {
    public WXMediaMessage b;
}

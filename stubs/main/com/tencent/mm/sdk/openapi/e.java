// Stand-in for the WeChat open SDK's response that answers a request from WeChat with a message
// (obfuscated name e).
package com.tencent.mm.sdk.openapi;

public final class e {
    /** Transaction of the request answered. */
    public String c_3;
    public WXMediaMessage d;
}

// Stand-in for the WeChat open SDK's IWXAPI: the same API as f under its readable name.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI extends f {
    boolean registerApp(String appId);
}

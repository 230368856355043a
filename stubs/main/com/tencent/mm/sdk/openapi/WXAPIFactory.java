// Stand-in for the WeChat open SDK's WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IntentWXAPI(context, appId);
    }
}

// Stand-in for the WeChat open SDK's IWXAPI, the members this app calls; WeChat is another
// program, so IntentWXAPI only hands requests over to it by intent.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** Sends a request to WeChat; false when WeChat could not be reached. */
    boolean sendReq(SendMessageToWX.Req req);

    /** Sends the answer to a request WeChat made; false when WeChat could not be reached. */
    boolean sendResp(GetMessageFromWX.Resp resp);

    /**
     * Reads the request WeChat started the entry activity with; null when there is none. The SDK's
     * form also takes an IWXAPIEventHandler and passes it the request; here the request is
     * returned, as the entry activity reads it from the intent's extras itself.
     */
    GetMessageFromWX.Req handleIntent(Intent intent);
}

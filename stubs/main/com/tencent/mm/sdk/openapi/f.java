// Stand-in for the WeChat open SDK's API interface (obfuscated name f of IWXAPI); WeChat is another
// program, so n only hands requests over to it by intent.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface f {
    /** Registers the app id (registerApp). */
    boolean a(String appId);

    /** Sends a request to WeChat (sendReq); false when WeChat could not be reached. */
    boolean a(j request);

    /** Sends the answer to a request WeChat made (sendResp). */
    boolean a(e response);

    /** Reads the request WeChat started the entry activity with (handleIntent); null when there is none. */
    d a(Intent intent);
}

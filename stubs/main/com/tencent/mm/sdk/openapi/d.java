// Stand-in for the WeChat open SDK's request from WeChat asking this app for a message
// (obfuscated name d): read from the extras WeChat starts the entry activity with. The extra
// "transaction" (TRANSACTION) carries the request's transaction id.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class d {
    static final String TRANSACTION = "transaction";

    /** The request's transaction, to be echoed in the response. */
    public String a;

    public d(Bundle extras) {
        if (extras != null)
            a = extras.getString(TRANSACTION);
    }
}

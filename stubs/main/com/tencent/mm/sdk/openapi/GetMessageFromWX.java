// Stand-in for the WeChat open SDK's GetMessageFromWX: WeChat asks this app for a message (Req),
// read from the extras WeChat starts the entry activity with, and the app answers with one (Resp).
// The extra "transaction" (TRANSACTION) carries the request's transaction id.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class GetMessageFromWX {
    static final String TRANSACTION = "transaction";

    private GetMessageFromWX() {
    }

    public static final class Req {
        /** The request's transaction, to be echoed in the response. */
        public String transaction;

        public Req(Bundle extras) {
            if (extras != null)
                transaction = extras.getString(TRANSACTION);
        }
    }

    public static final class Resp {
        /** Transaction of the request answered. */
        public String transaction;
        public WXMediaMessage message;
    }
}

// Stand-in for the WeChat open SDK's IWXAPI implementation, made by WXAPIFactory.createWXAPI.
// WeChat is another program: a request or response is handed over to it by starting its package
// (com.tencent.mm) with ACTION_SEND and the app id, emoji bytes and thumbnail in the extras; a
// response also carries the transaction of the request it answers. Success is reported once the
// intent is handed over, false when no WeChat activity takes it.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

final class IntentWXAPI implements IWXAPI {
    private final Context context;
    private String appId;

    IntentWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    public boolean sendReq(SendMessageToWX.Req req) {
        return handOver(newIntent(req.message));
    }

    public boolean sendResp(GetMessageFromWX.Resp resp) {
        Intent intent = newIntent(resp.message);
        intent.putExtra(GetMessageFromWX.TRANSACTION, resp.transaction);
        return handOver(intent);
    }

    public GetMessageFromWX.Req handleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey(GetMessageFromWX.TRANSACTION))
            return null;
        return new GetMessageFromWX.Req(intent.getExtras());
    }

    private Intent newIntent(WXMediaMessage message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.tencent.mm");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appId", appId);
        if (message != null) {
            if (message.mediaObject != null)
                intent.putExtra("emojiData", message.mediaObject.emojiData);
            intent.putExtra("thumbData", message.thumbData);
        }
        return intent;
    }

    private boolean handOver(Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException notInstalled) {
            return false;
        }
    }
}

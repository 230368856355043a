/*
 * Handles clicks on the text-picture dialog's buttons. The template button opens the font list
 * over the input layout. The send button renders the typed text to an image file and wraps its
 * bytes as an emoji with a scaled thumbnail. It then answers the pending WeChat message request
 * and closes the activity. All state is read from the activity's package-visible fields, so
 * onCreate must have set them before a click arrives.
 */
package com.sellarel.input.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.theme.Utils;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.File;

final class ButtonClickListener implements View.OnClickListener {
    final WXEntryActivity activity;

    ButtonClickListener(WXEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
        case R.id.text_pic_input_template:
            activity.fontManager.showFontList(activity.textPicLayout);

            break;
        case R.id.text_pic_input_btn:
            // Blank or whitespace-only text sends nothing and leaves the dialog open.
            if (activity.editText.getText().toString().trim().length()  ==  0)
                break;

            String imgPath  =   activity.fontManager.saveTextImage(activity.editText);
        
    		activity.editText.setText("");
            
            WXEmojiObject emoji = new WXEmojiObject();
            // The file's length sizes the read, so the whole saved image becomes the emoji data.
            emoji.emojiData = Utils.readFromFile(imgPath, (int) new File(imgPath).length());
            
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = emoji;
            
            Bitmap originalBmp = BitmapFactory.decodeFile(imgPath);
            // Width is fixed at 150 and height keeps the aspect ratio with integer division, e.g.
            // a 300x120 image gives 150x60.
            Bitmap outputBmp = Bitmap.createScaledBitmap(originalBmp, 150, 150 * originalBmp.getHeight() / originalBmp.getWidth(), true);
            // createScaledBitmap can hand back the source when no resize is needed, so the source
            // is recycled only if it is a different object.
            if (originalBmp != outputBmp) {
            	originalBmp.recycle();
            }
            msg.thumbData = Utils.bitmapToPngBytes(outputBmp);
            
            GetMessageFromWX.Resp resp   =   new GetMessageFromWX.Resp();
            // The transaction id comes from a request rebuilt from the current extras, so the
            // reply pairs with the request that last launched this activity.
            resp.transaction =   new GetMessageFromWX.Req(activity.extras).transaction;
            resp.message = msg;
            
            activity.wxApi.sendResp(resp);
            
            activity.finish();

            break;
        }
    }
}

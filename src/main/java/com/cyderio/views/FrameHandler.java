/*
 * Drives the preview animation of a FontStyleEditText. Each message 0 moves frameIndex to the next
 * frame, wrapping to 0 after the last (3 frames: 0, 1, 2, 0). It then re-renders for the style
 * type and schedules the next tick after the template's delayTime. Ticks stop on a null style or
 * when setAnimating removes the message.
 */
package com.cyderio.views;

import android.os.Handler;
import android.os.Message;

final class FrameHandler extends Handler {
	final FontStyleEditText editText;
    FrameHandler(FontStyleEditText editText) {
    	this.editText = editText;
    }

    @Override
    public final void handleMessage(Message msg) {
    	switch (msg.what) {
        case 0:
        	if( editText.style == null )
        		break;
            editText.frameIndex = (editText.frameIndex < editText.style.frameCount - 1) ? editText.frameIndex + 1 : 0;
            switch (editText.style.type) {
                case 0:
                    editText.renderSpans();
                    break;
                case 1:
                    editText.renderSingle();
                    break;
                default:
                    break;
            }

            sendEmptyMessageDelayed(0, editText.style.delayTime);
            break;
        default:
            break;
    	}
    }
}

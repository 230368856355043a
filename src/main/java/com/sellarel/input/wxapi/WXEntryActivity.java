/*
 * Hosts a dialog-styled screen where the user types text, picks a font template and sends the
 * result back to WeChat as an emoji. The shared TextPicManager supplies both the WeChat API object
 * and the font handling. ButtonClickListener performs the send by reading this activity's fields.
 * Because extras are refreshed on each new intent, a send always answers the latest request.
 */
package com.sellarel.input.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.cyderio.template.TextPicManager;
import com.cyderio.views.FontStyleEditText;
import com.sellarel.input.R;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Shows the text-picture input dialog. A touch above the input layout closes it.
 * wxApi.handleIntent is given the launching intent in onCreate and every later one in onNewIntent.
 */
public class WXEntryActivity extends Activity{
	
	//微信
	IWXAPI wxApi;
	/**
	 * Extras of the latest launching intent; ButtonClickListener rebuilds the WeChat request from
	 * them to copy its transaction id.
	 */
	Bundle extras;
	
	FontStyleEditText   editText    =   null;
    /**
     * Stays null until onCreate finds it, which is why onTouchEvent checks it first.
     */
    View                textPicLayout   =   null;
    TextPicManager      fontManager;
    
    @Override  
    public void onCreate(Bundle savedInstanceState){  
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dialog_text_pic_input);
        
        extras = getIntent().getExtras();
    	
        fontManager =   TextPicManager.getInstance(this);
        
        // The API handle belongs to the shared manager instance rather than being created per
        // activity.
        wxApi = fontManager.getWxApi();
        
        wxApi.handleIntent(getIntent());
        
        textPicLayout = findViewById(R.id.text_pic_layout);
        
        editText    =   (FontStyleEditText)findViewById(R.id.edit_text_pic);
        // The manager keeps this activity's edit text and receives it before reloadFont is called.
        fontManager.editText = editText;
        fontManager.reloadFont();

        // One listener serves both buttons and tells them apart by view id.
        ButtonClickListener listener    =   new ButtonClickListener(this);
        findViewById(R.id.text_pic_input_btn).setOnClickListener(listener);
        findViewById(R.id.text_pic_input_template).setOnClickListener(listener);
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Extras and the stored intent are both replaced, so getIntent and a later send reflect
		// the newest request.
		extras = intent.getExtras();
		
		setIntent(intent);
        
        wxApi.handleIntent(intent);
	}
    
	@Override public boolean onTouchEvent(MotionEvent theEvent) {
        if (textPicLayout == null)
            return super.onTouchEvent(theEvent);
        
	    // Only the vertical position is tested: any touch with Y above the layout's top edge
	    // closes the screen.
	    if (theEvent.getY() < textPicLayout.getTop()) {
	    	// Tapped outside so we finish the activity
	    	WXEntryActivity.this.finish();
	    }
	    return super.onTouchEvent(theEvent);
	}
    


}

/*
 * Fills its text with the version name from AppUpdater inside the update_find_new_version string
 * and routes both buttons to one UpdateClickListener. Each time it starts, it cancels the
 * notification posted under id 4097.
 */
package com.sellarel.input.supporter;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.sellarel.input.R;
import com.sellarel.input.settings.InputSettings;

public class UpdateActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InputSettings.getInstance(this);
		setContentView(R.layout.update);
	
		UpdateClickListener listener = new UpdateClickListener(this);
		findViewById(R.id.update_btn_update).setOnClickListener(listener);
		findViewById(R.id.update_btn_cancel).setOnClickListener(listener);
		
		TextView text = (TextView) findViewById(R.id.update_text);
		String latestVersion = AppUpdater.getInstance(this).getVersionName();
		text.setText(String.format(getString(R.string.update_find_new_version), latestVersion));
	}
    
    @Override
    protected void onStart() {
    	
    	super.onStart();
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(4097);
    	
    }

}

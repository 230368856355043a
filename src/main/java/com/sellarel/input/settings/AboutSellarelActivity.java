/*
 * Displays version text on one screen. It splits the app version name at its first underscore,
 * puts the first part into the about string, and puts the version code plus the second part into
 * the build string. Both are shown on two lines.
 */
package com.sellarel.input.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sellarel.input.R;
import com.sellarel.input.theme.Utils;

public class AboutSellarelActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		AboutOkClickListener aboutOkListener = new AboutOkClickListener(this);
		findViewById(R.id.about_btn_ok).setOnClickListener(aboutOkListener);
		
		TextView aboutView = (TextView)findViewById(R.id.about_text);
		// version name has the form "<version>_<subversion>"
		String fullVersionName = Utils.getVersionName(this);
		// The name must contain an underscore; for "3.0_7" with version code 42 the about text
		// gets "3.0" and the build line gets "42_7".
		int index = fullVersionName.indexOf("_");
		String versionName = fullVersionName.substring(0, index);
		String subversionName = fullVersionName.substring(index+1);
		int versionCode = Utils.getVersionCode(this);
		
		String about = this.getString(R.string.about_text);
		about = String.format(about, versionName);
		String build = this.getString(R.string.build_no);
		build = String.format(build, versionCode+"_"+subversionName);
		build = about+"\n"+build;
		aboutView.setText(build);
	}
}

/*
 * Shows an about screen built from a preference XML with two entries, and opens a separate
 * activity for whichever one is tapped. In onCreate the activity registers itself as the click
 * listener for both keys, and onPreferenceClick picks the target activity by key.
 */
package com.sellarel.input.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.sellarel.input.R;

public class AboutActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InputSettings.getInstance(this);
		
		addPreferencesFromResource(R.xml.about_ime);
		
		PreferenceScreen screen = getPreferenceScreen(); 
		
		{
			// findPreference returns null when the XML lacks this key, so both keys must exist in
			// about_ime.
			Preference pref = screen.findPreference("about_input");
			pref.setOnPreferenceClickListener(this);
		}
		
		{
			Preference pref = screen.findPreference("about_introduce");
			pref.setOnPreferenceClickListener(this);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if("about_input".equals(key)){
			Intent intent = new Intent();
			intent.setClass(this, AboutSellarelActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else if("about_introduce".equals(key)){
			Intent intent = new Intent();
			intent.setClass(this, IntroduceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}else{
			// Unknown keys return false, so normal preference click handling continues.
			return false;
		}
		return true;
	}

}

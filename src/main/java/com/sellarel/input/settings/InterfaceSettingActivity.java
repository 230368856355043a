/*
 * Edits three interface toggles kept as static InputSettings fields: switch animation, key press
 * sound and key press vibration. onStart copies each field into its checkbox and registers this
 * activity as listener. onPreferenceChange copies the new value back to the field and commits it
 * to the default SharedPreferences under the same key.
 */
package com.sellarel.input.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.sellarel.input.R;

public class InterfaceSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	private SharedPreferences sharedPreferences = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		addPreferencesFromResource(R.xml.interface_setting);
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();

		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (key.equals("switch_animation")) {
			InputSettings.switchAnimation = (Boolean) newValue;
			editor.putBoolean("switch_animation", InputSettings.switchAnimation);
		} else if (key.equals("press_sound")) {
			InputSettings.pressSound = (Boolean) newValue;
			editor.putBoolean("press_sound",
					InputSettings.pressSound);
		} else if (key.equals("press_vibrate")) {
			InputSettings.pressVibrate = (Boolean) newValue;
			editor.putBoolean("press_vibrate", InputSettings.pressVibrate);
		}


		if (editor != null) {
			editor.commit();
		}

		return true;
	}
	
	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible, so the checkboxes are reset from the static
		// fields every time. Each key must exist in interface_setting as a CheckBoxPreference, or
		// the cast or the call fails.
		super.onStart();

		PreferenceScreen screen = getPreferenceScreen();


		{
			CheckBoxPreference pref = (CheckBoxPreference) screen
					.findPreference("press_sound");
			pref.setChecked(InputSettings.pressSound);
			pref.setOnPreferenceChangeListener(this);
		}
		
		{
			CheckBoxPreference pref = (CheckBoxPreference) screen
					.findPreference("press_vibrate");
			pref.setChecked(InputSettings.pressVibrate);
			pref.setOnPreferenceChangeListener(this);
		}
		{
			CheckBoxPreference pref = (CheckBoxPreference) screen
					.findPreference("switch_animation");
			pref.setChecked(InputSettings.switchAnimation);
			pref.setOnPreferenceChangeListener(this);
		}

	}
}

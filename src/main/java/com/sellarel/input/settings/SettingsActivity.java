/*
 * Main settings screen built from an XML preference resource, with one entry that restores
 * defaults after a confirmation dialog. Clicking that entry shows a dialog whose OK listener leads
 * to restoreDefaults. That method resets the shared InputSettings against the default shared
 * preferences, reloads them and closes the screen.
 */
package com.sellarel.input.settings;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.sellarel.input.R;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {

	// Re-reads the settings from the default shared preferences
	static void reloadSettings(SettingsActivity activity) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		InputSettings.getInstance(activity).loadSettings(preferences);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called only to obtain the shared settings instance for this context; the returned object
		// is not kept.
		InputSettings.getInstance(this);
		
		addPreferencesFromResource(R.xml.ime_settings);

		getPreferenceScreen().findPreference("recovery_default_settings")
				.setOnPreferenceClickListener(this);
	}

	// Restores every setting to its default, re-reads them and closes the settings
	void restoreDefaults() {
		InputSettings.getInstance(this).resetToDefaults(
				PreferenceManager.getDefaultSharedPreferences(this));
		// Reloading after the reset makes the in-memory settings match the values just written.
		reloadSettings(this);
		finish();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result = false;

		String key = preference.getKey();
		if ("recovery_default_settings".equals(key)) {
			result = true;
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.sellarel_ime))
					.setIcon(R.drawable.icon)
					.setMessage(getString(R.string.recovery_confirm))
					.setPositiveButton(R.string.ok,
							new RestoreDefaultsClickListener(this))
					.setNegativeButton(R.string.cancel, null).create().show();
		}
		// Returning false for other keys leaves the click to the framework's default handling.
		return result;
	}
}

/*
 * Screen for update checks and phrase data, plus the interval between update checks. onStart wires
 * click listeners to the action entries and selects the interval entry by matching the static
 * InputSettings.updateCheckInterval against the value array. A change writes the new interval to
 * that field, refreshes the summary from the label array at the same index and commits it to the
 * default shared preferences. Clicks start an update check, sync hot phrases when a network is
 * connected, import contact names into the phrase store, or confirm clearing user phrases.
 */
package com.sellarel.input.settings;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.sellarel.input.R;
import com.sellarel.input.supporter.AppUpdater;
import com.sellarel.input.supporter.ContactNameReader;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.theme.Utils;

public class UpdateSettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private SharedPreferences preferences = null;
	
	private ListPreference intervalPreference;

	/**
	 * Returns the position of the current interval in the value array, or -1 when no entry
	 * matches.
	 */
	private int getIntervalIndex() {
		int result = -1;
		String[] values = getResources().getStringArray(R.array.check_update_interval_value);
		if (values != null) {
			int len = values.length;
			for (int i = 0; i < len; i++) {
				// Values are strings, so the int is turned into text to compare; for example an
				// interval of 7 matches only an entry "7".
				if (values[i].equals(InputSettings.updateCheckInterval + "")) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	private String getIntervalSummary(int index) {
		String result = "";
		String[] items = getResources().getStringArray(R.array.check_update_interval);
		// An index of -1 or one past the label array gives an empty summary instead of throwing.
		if (items != null && index >= 0 && index < items.length) {
			result = items[index];
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		addPreferencesFromResource(R.xml.update_setting);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		SharedPreferences.Editor editor = preferences.edit();
		if (key.equals("check_update_interval")) {
			String interval = (String) newValue;
			// parseInt throws on text that is not a number, so every list value has to be an
			// integer.
			InputSettings.updateCheckInterval = Integer.parseInt(interval);
			// The static field is set first because getIntervalIndex reads it to find the new
			// position.
			int index = getIntervalIndex();
			intervalPreference.setSummary(getIntervalSummary(index));
			editor.putString("check_update_interval", interval);
		}
		
		if (editor != null) {
			editor.commit();
		}
		// Returning true lets the ListPreference also store the new value itself.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result = false;
		String key = preference.getKey();
		if ("check_update".equals(key)) {
			result = true;
			AppUpdater updater = AppUpdater.getInstance(this);
			updater.startUpdateCheck();
		} else if ("check_hot_phrase".equals(key)) {
			result = true;
			if (Utils.isNetworkConnected(this)) {
				HotPhraseSyncTask task = new HotPhraseSyncTask(this);
				task.execute();
			}
		} else if ("import_contacts".equals(key)) {
			result = true;
			String msg = "";
			ContactNameReader reader = ContactNameReader.getInstance(this);
			String[] names = reader.readContactNames();
			if (names == null) {
				msg = getString(R.string.import_contact_fail);
			} else {
				ImeController controller = ImeController.getInstance();
				// The second and third entries go to the native merge, which returns how many
				// phrases it added.
				int addPhrases = controller.getJni().MergeContactPhrases(names[1], names[2]);
				int sourcePhrases = Integer.parseInt(names[0]);
				// The first entry holds the count read; for example 10 read and 7 added reports 3
				// failed.
				int failPhrases = sourcePhrases - addPhrases;
				msg = String.format(getString(R.string.import_contact_success_msg), addPhrases, failPhrases);
			}
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.import_user_contact))
			.setIcon(R.drawable.icon).setMessage(msg)
			.setPositiveButton(R.string.ok, new DismissClickListener(this))
			.create().show();
		} else if ("clear_input_phrases".equals(key)) {
			result = true;
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.clear_user_phrases))
			.setIcon(R.drawable.icon).setMessage(getString(R.string.clear_user_phrases_msg1))
			.setPositiveButton(R.string.ok, new CleanPhrasesClickListener(this))
					.setNegativeButton(R.string.cancel, null).create().show();
		}

		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();

		PreferenceScreen screen = this.getPreferenceScreen();
		screen.findPreference("check_update").setOnPreferenceClickListener(this);
		screen.findPreference("check_hot_phrase").setOnPreferenceClickListener(
				this);
		screen.findPreference("import_contacts").setOnPreferenceClickListener(
				this);
		
		screen.findPreference("clear_input_phrases").setOnPreferenceClickListener(this);

		// intervalPreference is only assigned here, and onPreferenceChange uses it, so that
		// listener relies on onStart having run.
		intervalPreference = (ListPreference) screen
				.findPreference("check_update_interval");
		intervalPreference.setOnPreferenceChangeListener(this);
		int index = getIntervalIndex();
		intervalPreference.setValueIndex(index);
		intervalPreference.setSummary(getIntervalSummary(index));
	}
}

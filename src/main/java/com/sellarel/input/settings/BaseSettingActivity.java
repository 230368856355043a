/*
 * Edits input behaviour options held as static fields of InputSettings, keeping three things in
 * step: the checkbox state, the static field, and the default SharedPreferences. onStart copies
 * the static values into the checkboxes and registers this activity as change listener.
 * onPreferenceChange then writes each new value to the static field and persists it with one
 * commit. Most options are single booleans stored under their own key, but some are packed into
 * the int bit fields pinyinSetting and fuzzySetting, each saved whole under a separate key.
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

public class BaseSettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	/**
	 * Default shared preferences of the application context, set in onCreate; onPreferenceChange
	 * depends on it having been set first.
	 */
	private SharedPreferences sharedPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		addPreferencesFromResource(R.xml.base_setting);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();

		SharedPreferences.Editor editor = sharedPreferences.edit();

		if (key.equals("associate")) {
			// newValue arrives as a Boolean from a checkbox; a preference of another type under
			// these keys would throw ClassCastException at this cast.
			if ((Boolean) newValue) {
				// Bit 0x1 of pinyinSetting holds this option and bit 0x2 holds make_sentence, and
				// the whole int is saved. For pinyinSetting 0x2, checking this gives 0x3, and
				// unchecking make_sentence afterwards gives 0x1.
				InputSettings.pinyinSetting |= 0x1;
			} else {
				InputSettings.pinyinSetting &= ~0x1;
			}
			editor.putInt("pinyin_setting", InputSettings.pinyinSetting);
		} else if (key.equals("make_sentence")) {
			if ((Boolean) newValue) {
				InputSettings.pinyinSetting |= 0x2;
			} else {
				InputSettings.pinyinSetting &= ~0x2;
			}
			editor.putInt("pinyin_setting", InputSettings.pinyinSetting);
		} else if (key.equals("intelligent_english_input")) {
			// These boolean options are stored under the same key as their preference, with the
			// value just copied into the static field.
			InputSettings.intelligentEnglish = ((Boolean) newValue)
					.booleanValue();
			editor.putBoolean("intelligent_english_input",
					InputSettings.intelligentEnglish);
		} else if (key.equals("auto_add_space")) {
			InputSettings.autoAddSpace = ((Boolean) newValue).booleanValue();
			editor.putBoolean("auto_add_space", InputSettings.autoAddSpace);
		} else if (key.equals("show_key_popup")) {
			InputSettings.showKeyPopup = ((Boolean) newValue).booleanValue();
			editor.putBoolean("show_key_popup", InputSettings.showKeyPopup);
		} else if (key.equals("space_commit_associate")) {
			InputSettings.spaceCommitAssociate = (Boolean) newValue;
			editor.putBoolean("space_commit_associate",
					InputSettings.spaceCommitAssociate);
		} else if (key.equals("nine_pinyin_enable_hw")) {
			InputSettings.ninePinyinHandwriting = (Boolean) newValue;
			editor.putBoolean("nine_pinyin_enable_hw",
					InputSettings.ninePinyinHandwriting);
		} else if (key.equals("latin_pinyin_enable_hw")) {
			InputSettings.latinPinyinHandwriting = (Boolean) newValue;
			editor.putBoolean("latin_pinyin_enable_hw",
					InputSettings.latinPinyinHandwriting);
		}
		else if(key.equals("fuzzy_z_zh") || key.equals("fuzzy_c_ch") || key.equals("fuzzy_s_sh") || key.equals("fuzzy_h_f")
			|| key.equals("fuzzy_n_l") || key.equals("fuzzy_k_g")
			|| key.equals("fuzzy_l_r") || key.equals("fuzzy_an_ang") || key.equals("fuzzy_en_eng")
			|| key.equals("fuzzy_in_ing") || key.equals("fuzzy_ian_iang") || key.equals("fuzzy_uan_uang")
			|| key.equals("use_fuzzy"))
		{
			// Each key maps to a mask in fuzzyFlags, so every key in the list above needs an entry
			// or unboxing null throws. Checking ORs the mask in and unchecking clears it: with
			// fuzzySetting 0x5, checking a 0x2 mask gives 0x7, then unchecking a 0x4 mask gives
			// 0x3. The use_fuzzy mask can span several bits, so one click sets or clears them all.
			if((Boolean)newValue){
				InputSettings.fuzzySetting |= InputSettings.fuzzyFlags.get(key);
			}else{
				InputSettings.fuzzySetting &= (~InputSettings.fuzzyFlags.get(key));
			}
			editor.putInt("pinyin_fuzzys_setting", InputSettings.fuzzySetting);
			
			// Redraw all fuzzy boxes from the new bit field, because a use_fuzzy change alters
			// bits shown by the individual boxes, and a single box change can complete or break
			// the use_fuzzy mask.
			PreferenceScreen screen = getPreferenceScreen();
			syncFuzzyCheckboxes(screen);
		}
		else if(key.equals("is_show_candidate_table")){
			InputSettings.showCandidateTable = (Boolean)newValue;
			editor.putBoolean("is_show_candidate_table", InputSettings.showCandidateTable);
		}
		else if(key.equals("match_couple_symbol")){
			InputSettings.matchCoupleSymbol = (Boolean)newValue;
			editor.putBoolean("match_couple_symbol", InputSettings.matchCoupleSymbol);
		}
		else if(key.equals("enable_physical_candidate_bar")){
			InputSettings.enablePhysicalCandidateBar = (Boolean)newValue;
			editor.putBoolean("enable_physical_candidate_bar", InputSettings.enablePhysicalCandidateBar);
		}
		 
		if (editor != null) {
			// commit writes synchronously, so the values are stored before the listener returns.
			editor.commit();
		}

		return true;
	}

	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible, so the checkboxes are reset from the static
		// fields every time, not only at creation.
		super.onStart();

		// Each findPreference result is cast and used directly, so every key below must exist in
		// base_setting as a CheckBoxPreference.
		PreferenceScreen screen = getPreferenceScreen();
		

		{
			CheckBoxPreference cbpf = (CheckBoxPreference) screen
					.findPreference("associate");
			// Checked when bit 0x1 is set; make_sentence below tests bit 0x2 the same way.
			cbpf.setChecked((InputSettings.pinyinSetting & 0x1) > 0);
			cbpf.setOnPreferenceChangeListener(this);
		}

		{
			CheckBoxPreference cbpf = (CheckBoxPreference) screen
					.findPreference("make_sentence");
			cbpf.setChecked((InputSettings.pinyinSetting & 0x2) > 0);
			cbpf.setOnPreferenceChangeListener(this);
		}

		{
			CheckBoxPreference pref = (CheckBoxPreference) screen
					.findPreference("auto_add_space");
			pref.setChecked(InputSettings.autoAddSpace);
			pref.setOnPreferenceChangeListener(this);
		}

		{
			CheckBoxPreference pref = (CheckBoxPreference) screen
					.findPreference("show_key_popup");
			pref.setChecked(InputSettings.showKeyPopup);
			pref.setOnPreferenceChangeListener(this);
		}
		{
			CheckBoxPreference cbpf = (CheckBoxPreference) screen
					.findPreference("intelligent_english_input");
			cbpf.setChecked(InputSettings.intelligentEnglish);
			cbpf.setOnPreferenceChangeListener(this);
		}
		{
			CheckBoxPreference cbpf = (CheckBoxPreference) screen
					.findPreference("space_commit_associate");
			cbpf.setChecked(InputSettings.spaceCommitAssociate);
			cbpf.setOnPreferenceChangeListener(this);
		}

		{
			CheckBoxPreference cbpf = (CheckBoxPreference) screen
					.findPreference("nine_pinyin_enable_hw");
			cbpf.setChecked(InputSettings.ninePinyinHandwriting);
			cbpf.setOnPreferenceChangeListener(this);
		}
		{
			CheckBoxPreference cbpf = (CheckBoxPreference) screen
					.findPreference("latin_pinyin_enable_hw");
			cbpf.setChecked(InputSettings.latinPinyinHandwriting);
			cbpf.setOnPreferenceChangeListener(this);
		}{
			CheckBoxPreference cbpf = (CheckBoxPreference) screen
					.findPreference("is_show_candidate_table");
			cbpf.setChecked(InputSettings.showCandidateTable);
			cbpf.setOnPreferenceChangeListener(this);
		}
		
		{
			CheckBoxPreference cbpf = (CheckBoxPreference) screen
					.findPreference("match_couple_symbol");
			cbpf.setChecked(InputSettings.matchCoupleSymbol);
			cbpf.setOnPreferenceChangeListener(this);
		}
		{
			CheckBoxPreference cbpf = (CheckBoxPreference) screen
					.findPreference("enable_physical_candidate_bar");
			cbpf.setChecked(InputSettings.enablePhysicalCandidateBar);
			cbpf.setOnPreferenceChangeListener(this);
		}
		
		// The fuzzy boxes only get listeners here; their checked state comes from
		// syncFuzzyCheckboxes, which reads fuzzySetting.
		screen.findPreference("use_fuzzy").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_z_zh").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_c_ch").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_s_sh").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_h_f").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_n_l").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_k_g").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_l_r").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_an_ang").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_en_eng").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_in_ing").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_ian_iang").setOnPreferenceChangeListener(this);
		screen.findPreference("fuzzy_uan_uang").setOnPreferenceChangeListener(this);
		syncFuzzyCheckboxes(screen);
	}
	
	// "use_fuzzy" is checked only when all of its flag bits are set
	static private void syncFuzzyCheckboxes(PreferenceScreen screen)
	{
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("use_fuzzy");
			int mask = InputSettings.fuzzyFlags.get("use_fuzzy");
			p.setChecked((mask & InputSettings.fuzzySetting)==mask);
		}
		{
			// Individual boxes use a looser test than use_fuzzy: any overlapping bit checks the
			// box. With fuzzySetting 0x3 and a use_fuzzy mask of 0x7, each box whose mask hits 0x1
			// or 0x2 is checked, while use_fuzzy stays unchecked because 0x3 is not 0x7.
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_z_zh");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_z_zh") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_c_ch");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_c_ch") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_s_sh");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_s_sh") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_h_f");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_h_f") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_n_l");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_n_l") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_k_g");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_k_g") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_l_r");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_l_r") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_an_ang");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_an_ang") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_en_eng");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_en_eng") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_in_ing");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_in_ing") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_ian_iang");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_ian_iang") & InputSettings.fuzzySetting)>0);
		}
		{
			final CheckBoxPreference p = (CheckBoxPreference)screen.findPreference("fuzzy_uan_uang");
			p.setChecked((InputSettings.fuzzyFlags.get("fuzzy_uan_uang") & InputSettings.fuzzySetting)>0);
		}
	}
}

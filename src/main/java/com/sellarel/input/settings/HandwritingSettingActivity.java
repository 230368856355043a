/*
 * Edits handwriting options held as static InputSettings fields: sensitivity, delay time, stroke
 * color, stroke type and gesture, plus the enabled state of the stroke width preference. onStart
 * looks up and caches the preference objects and their summary format strings, fills them from
 * InputSettings, and registers listeners. onPreferenceChange then updates the static field, the
 * summary or color preview, and SharedPreferences.
 */
package com.sellarel.input.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.sellarel.input.R;

public class HandwritingSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	/**
	 * These are null until onStart runs, and onPreferenceChange uses them without checks; the
	 * listeners are registered in onStart, so that order holds.
	 */
	private SeekBarPreference sensitivityPreference;
	private String sensitivityMsg;
	private HwWidthPreference strokeWidthPreference;
	private ListPreference strokeTypePreference;
	private String strokeTypeMsg;
	private HwColorPreference strokeColorPreference;
	private SeekBarPreference delayTimePreference;
	private String delayTimeMsg;
	private SharedPreferences sharedPreferences = null;
	
	private String getStrokeTypeName(){
		String []types = getResources().getStringArray(R.array.hw_stroke_type);
		// Falls back to an empty name when strokeType is outside the hw_stroke_type array, for
		// example -1 or a value equal to its length.
		String name = "";
		if(InputSettings.strokeType>=0 && InputSettings.strokeType<types.length){
			name = types[InputSettings.strokeType];
		}
		return name;
	}
	
	// stroke types 2 and 3 do not allow changing the stroke width
	private void updateStrokeWidthEnabled(){
		// Null before onStart has looked the preference up, in which case nothing changes.
		if(strokeWidthPreference != null){
			if(2 == InputSettings.strokeType 
					|| 3 == InputSettings.strokeType){
				strokeWidthPreference.setEnabled(false);
			}else{
				strokeWidthPreference.setEnabled(true);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		addPreferencesFromResource(R.xml.handwriting_setting);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(key.equals("handwriting_sensitivity")){
			// Sensitivity and delay time only update the static field and the summary; nothing is
			// put into the editor for them here.
			InputSettings.handwritingSensitivity = (Integer)newValue;
			sensitivityPreference.setSummary(String.format(sensitivityMsg, InputSettings.handwritingSensitivity));
		}else if(key.equals("handwriting_delay_time")){
			InputSettings.delayTime = (Integer)newValue;
			delayTimePreference.setSummary(String.format(delayTimeMsg, InputSettings.delayTime));
		}else if(key.equals("gesture")){
			InputSettings.gestureEnabled = (Boolean)newValue;
			editor.putBoolean("gesture", InputSettings.gestureEnabled);
		}else if(key.equals("handwriting_stroke_color")){
			// newValue is the selected entry value string. It is stored on InputSettings before
			// applyStrokeSettings and updateStrokePaint run, and the preview square is recolored
			// to match.
			String color = (String)newValue;
			InputSettings.strokeColor = color;
			InputSettings.applyStrokeSettings();
			InputSettings.updateStrokePaint();
			strokeColorPreference.setStrokeColor(color);
			editor.putString("handwriting_stroke_color", color);
		}else if(key.equals("handwriting_stroke_type")){
			String type = (String)newValue;
			// List values must be decimal integer strings, since parseInt throws
			// NumberFormatException otherwise; the new number drives the summary name, the paint
			// and the width toggle.
			InputSettings.strokeType = Integer.parseInt(type);
			strokeTypePreference.setSummary(String.format(strokeTypeMsg, getStrokeTypeName()));
			InputSettings.applyStrokeSettings();
			InputSettings.updateStrokePaint();
			editor.putString("handwriting_stroke_type", type);
			updateStrokeWidthEnabled();
		}
		
		if(editor != null){
			editor.commit();
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Resources rs = getResources();
		PreferenceScreen screen = getPreferenceScreen();
		sensitivityPreference = (SeekBarPreference)screen.findPreference("handwriting_sensitivity");
		sensitivityMsg = rs.getString(R.string.handwriting_sensitivity_msg);
		sensitivityPreference.setSummary(String.format(sensitivityMsg, InputSettings.handwritingSensitivity));
		strokeWidthPreference = (HwWidthPreference)screen.findPreference("handwriting_stroke_width");
		delayTimePreference = (SeekBarPreference)screen.findPreference("handwriting_delay_time");
		delayTimeMsg = rs.getString(R.string.handwriting_delay_time_msg);
		delayTimePreference.setSummary(String.format(delayTimeMsg, InputSettings.delayTime));
		delayTimePreference.setOnPreferenceChangeListener(this);
		sensitivityPreference.setOnPreferenceChangeListener(this);
		strokeColorPreference = (HwColorPreference)screen.findPreference("handwriting_stroke_color");
		// Finds strokeColor in hw_stroke_color_value by linear search. With values
		// {"#000000","#FF0000"} and color "#FF0000" the index is 1, while an unknown color runs
		// index up to 2, which is then reset to 0.
		int index = 0;
		String values[] = this.getResources().getStringArray(R.array.hw_stroke_color_value);
		if(values!=null){
			for(String value : values){
				if(value.equals(InputSettings.strokeColor)){
					break;
				}else{
					index++;
				}
			}
			if(index>=values.length){
				index = 0;
			}
		}
		
		strokeColorPreference.setValueIndex(index);
		strokeColorPreference.setOnPreferenceChangeListener(this);
		
		strokeTypePreference = (ListPreference)screen.findPreference("handwriting_stroke_type");
		strokeTypeMsg = rs.getString(R.string.handwriting_stroke_type_msg);
		strokeTypePreference.setSummary(String.format(strokeTypeMsg, getStrokeTypeName()));
		// strokeType is used as an entry index, so it must lie within the list's entries.
		strokeTypePreference.setValueIndex(InputSettings.strokeType);
		strokeTypePreference.setOnPreferenceChangeListener(this);
	
		CheckBoxPreference gesture = (CheckBoxPreference)screen.findPreference("gesture");
		gesture.setChecked(InputSettings.gestureEnabled);
		gesture.setOnPreferenceChangeListener(this);
		
		// Runs after strokeWidthPreference has been fetched above, so the enabled state matches
		// the loaded stroke type.
		updateStrokeWidthEnabled();
	}
	

}

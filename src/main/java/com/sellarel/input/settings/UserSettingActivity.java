/*
 * Account screen for registering, logging in and syncing user phrases. Clicking register or login
 * inflates a form, keeps the dialog in a field and hands the form fields to a button listener.
 * Sync first checks the stored name and password, then asks for confirmation. The static helpers
 * serve those listeners: they flip the dialog's private showing flag by reflection so a button
 * click can leave it open or let it close. They also show or clear a cancelable progress dialog
 * for a running task, check connectivity, and show a network warning.
 */
package com.sellarel.input.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.sellarel.input.R;

import java.lang.reflect.Field;

public class UserSettingActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	/**
	 * The dialogs and the login entry are package-visible fields so the listeners that receive
	 * this activity can reach them.
	 */
	AlertDialog registerDialog;
	AlertDialog loginDialog;
	ProgressDialog progressDialog;
	Preference loginPreference;

	// Marks the dialog as not showing so that the dismiss after a button click returns early
	static void keepDialogOpen(DialogInterface dialog) {
		try {
			// Looks up mShowing on the dialog class's direct superclass; if that lookup or the
			// write fails, the exception is only printed and the dialog closes as usual.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void showProgressDialog(UserSettingActivity activity,
			AsyncTask task, int messageId) {
		// A new dialog replaces any earlier one in the field; clearProgressDialog only drops the
		// reference and does not dismiss anything.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setTitle(R.string.sellarel_ime);
		activity.progressDialog.setMessage(activity.getString(messageId));
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.progressDialog.setButton(
				activity.getResources().getString(R.string.cancel),
				new TaskCancelListener(activity, task));
		activity.progressDialog.show();
	}

	static boolean isNetworkAvailable(UserSettingActivity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	// Marks the dialog as showing again so that the next dismiss closes it
	static void allowDialogClose(DialogInterface dialog) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void clearProgressDialog(UserSettingActivity activity) {
		activity.progressDialog = null;
	}

	static void showNetworkDisconnectDialog(UserSettingActivity activity) {
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.warning)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.network_disconnect)
				.setPositiveButton(R.string.ok,
						new NoOpClickListener(activity)).create();
		// The system alert window type shows the warning above other windows, which the platform
		// allows only with the system alert window permission.
		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.user_setting);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean result = false;

		String key = preference.getKey();
		if ("user_register".equals(key)) {
			result = true;
			ViewGroup dialogRoot = (ViewGroup) getLayoutInflater().inflate(
					R.layout.dialog_register, null);
			
			EditText edtName = (EditText) dialogRoot
					.findViewById(R.id.editor_user_name);

			EditText edtPassword = (EditText) dialogRoot
					.findViewById(R.id.editor_password);
			EditText edtPasswordConfirm = (EditText) dialogRoot
					.findViewById(R.id.editor_password_confirm);

			EditText edtEmail = (EditText) dialogRoot
					.findViewById(R.id.editor_email);

			this.registerDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.user_register))
					.setIcon(R.drawable.icon)
					.setView(dialogRoot)
					.setNeutralButton(
							R.string.ok,
							new RegisterClickListener(this, edtName,
									edtPassword, edtPasswordConfirm, edtEmail))
					.setNegativeButton(R.string.cancel,
							new DialogDismissListener(this)).create();

			this.registerDialog.show();
		} else if ("user_login".equals(key)) {
			result = true;
			ViewGroup dialogRoot = (ViewGroup) getLayoutInflater().inflate(
					R.layout.dialog_login, null);
			EditText edtName = (EditText) dialogRoot
					.findViewById(R.id.editor_user_name);
			EditText edtPassword = (EditText) dialogRoot
					.findViewById(R.id.editor_password);

			this.loginDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.user_login))
					.setIcon(R.drawable.icon).setView(dialogRoot)
					.setPositiveButton(R.string.ok, new LoginClickListener(this, edtName, edtPassword))
					.setNegativeButton(R.string.cancel, new CancelDialogListener(this))
					.create();

			loginDialog.show();
		} else if ("sync_user_phrase".equals(key)) {
			// Both the name and the password must be non-empty, otherwise a toast asks the user to
			// log in first and no dialog opens.
			if (InputSettings.userName.length() == 0
					|| InputSettings.password.length() == 0) {
				result = true;
				Toast.makeText(this, R.string.login_first, Toast.LENGTH_SHORT).show();
			} else {
				result = true;
				new AlertDialog.Builder(this)
				.setTitle(R.string.sync_user_phrase)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.sync_user_phrase_confirm)
				.setPositiveButton(R.string.ok, new SyncClickListener(this))
						.setNegativeButton(R.string.cancel, null).create()
						.show();
			}
		}

		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();

		PreferenceScreen screen = this.getPreferenceScreen();
		this.loginPreference = screen.findPreference("user_login");
		this.loginPreference.setOnPreferenceClickListener(this);

		// The summary shows the stored user name only when both credentials are present; otherwise
		// the summary from the XML stays.
		if (InputSettings.userName.length() > 0
				&& InputSettings.password.length() > 0) {
			String message = String.format(
					getString(R.string.login_success),
					InputSettings.userName);
			this.loginPreference.setSummary(message);
		}

		screen.findPreference("user_register")
				.setOnPreferenceClickListener(this);
		
		screen.findPreference("sync_user_phrase")
                		.setOnPreferenceClickListener(this);
	}
}

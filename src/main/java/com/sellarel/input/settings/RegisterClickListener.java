/*
 * Checks the registration dialog's four fields when its button is pressed. It starts a
 * RegisterTask with name, password and email only if every check passes. The checks run in a fixed
 * order (name, password, confirmation, match, email) and stop at the first failure. That failure
 * shows as a red hint on the empty field, or, for a mismatch, as a toast with focus moved to the
 * password field. The dialog is marked to stay open first, so it stays up on failure.
 */
package com.sellarel.input.settings;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.sellarel.input.R;

final class RegisterClickListener implements DialogInterface.OnClickListener {
    final UserSettingActivity activity;
    private final EditText nameInput;
    private final EditText passwordInput;
    private final EditText confirmInput;
    private final EditText emailInput;

    RegisterClickListener(UserSettingActivity activity,
            EditText nameInput, EditText passwordInput, EditText confirmInput, EditText emailInput) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.passwordInput = passwordInput;
        this.confirmInput = confirmInput;
        this.emailInput = emailInput;
    }

    @Override
    public void onClick(DialogInterface dlg, int whichButton) {
        String userName = nameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmInput.getText().toString();
        String email = emailInput.getText().toString();
        
        // Any failing branch clears this; the task starts only when no branch matched.
        boolean checkOK = true;
        activity.keepDialogOpen(dlg);
        if (userName.length() == 0) {
            checkOK = false;
            nameInput.setHintTextColor(activity.getResources().getColor(R.color.red));
            nameInput.setHint(R.string.user_name_empty);
        } else if (password.length() == 0) {
            checkOK = false;
            passwordInput.setHintTextColor(activity.getResources().getColor(R.color.red));
            passwordInput.setHint(R.string.password_empty);
        } else if (confirmPassword.length() == 0) {
            checkOK = false;
            confirmInput.setHintTextColor(activity.getResources().getColor(R.color.red));
            confirmInput.setHint(R.string.password_confirm_empty);
        } else if (! password.equals(confirmPassword)) {
            checkOK = false;
            Toast.makeText(activity, R.string.password_confirm_error, Toast.LENGTH_SHORT).show();
            passwordInput.requestFocus();
        } else if (email.length() == 0) {
            checkOK = false;
            emailInput.setHintTextColor(activity.getResources().getColor(R.color.red));
            emailInput.setHint(R.string.email_empty);
        }
        
        if (checkOK) {
            new RegisterTask(activity).execute(userName, password, email);
        }
    }
}

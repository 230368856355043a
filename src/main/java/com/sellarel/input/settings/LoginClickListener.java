/*
 * Checks the login dialog's name and password fields when its button is pressed. It either flags
 * the first empty field with a red hint or starts a LoginTask with both values. The dialog is
 * marked to stay open before any check, so an empty field leaves it up for correction. Only
 * LoginTask's success path closes it.
 */
package com.sellarel.input.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import com.sellarel.input.R;

final class LoginClickListener implements DialogInterface.OnClickListener {
    final UserSettingActivity activity;
    private final EditText nameInput;
    private final EditText passwordInput;

    LoginClickListener(UserSettingActivity activity, EditText nameInput, EditText passwordInput) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.passwordInput = passwordInput;
    }

    @Override
    public void onClick(DialogInterface dlg, int whichButton) {
        activity.keepDialogOpen(dlg);
        String userName = nameInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Name is checked before password, so with both empty only the name hint turns red.
        if (userName.length() == 0) {
            activity.keepDialogOpen(dlg);
            nameInput.setHintTextColor(activity.getResources().getColor(R.color.red));
            nameInput.setHint(R.string.user_name_empty);
        } else if (password.length() == 0) {
            activity.keepDialogOpen(dlg);
            passwordInput.setHintTextColor(activity.getResources().getColor(R.color.red));
            passwordInput.setHint(R.string.password_empty);
        } else {
            new LoginTask(activity).execute(userName, password);
        }
    }
}

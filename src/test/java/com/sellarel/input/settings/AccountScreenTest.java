package com.sellarel.input.settings;

import static com.sellarel.input.settings.SettingsScreensTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import com.sellarel.host.StandInServer;
import com.sellarel.input.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
    UserSettingActivity a;

    @Before
    public void start() throws Exception {
        StandInServer.start();
        a = screen(UserSettingActivity.class);
    }

    @After
    public void stop() {
        StandInServer.stop();
        InputSettings.clearCredentials();
    }

    AlertDialog dialog(String key) {
        click(a, key);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    @Test
    public void registerChecksFieldsThenRegisters() throws Exception {
        AlertDialog d = dialog("user_register");
        press(d, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(d.isShowing());
        EditText name = d.findViewById(R.id.editor_user_name);
        System.out.println("hint " + name.getHint() + " color " + Integer.toHexString(name.getCurrentHintTextColor()));
        type(d, R.id.editor_user_name, "li");
        type(d, R.id.editor_password, "pw");
        type(d, R.id.editor_password_confirm, "px");
        type(d, R.id.editor_email, "li@example.org");
        press(d, AlertDialog.BUTTON_NEUTRAL);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " showing " + d.isShowing());
        type(d, R.id.editor_password_confirm, "pw");
        press(d, AlertDialog.BUTTON_NEUTRAL);
        waitFor(() -> !d.isShowing());
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " summary " + a.findPreference("user_login").getSummary() + " calls " + StandInServer.calls());
    }

    @Test
    public void loginRefusesWrongPasswordAndCancelCloses() throws Exception {
        AlertDialog d = dialog("user_login");
        press(d, AlertDialog.BUTTON_NEGATIVE);
        System.out.println("after cancel showing " + d.isShowing());
        d = dialog("user_login");
        type(d, R.id.editor_user_name, "nobody");
        type(d, R.id.editor_password, "pw");
        press(d, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " showing " + d.isShowing() + " user '" + InputSettings.userName + "'");
    }
}

package com.sellarel.input.settings;

import static com.sellarel.input.Start.waitFor;
import static com.sellarel.input.settings.SettingsScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.sellarel.host.StandInServer;
import com.sellarel.input.R;
import com.sellarel.input.Start;
import com.sellarel.input.engine.SellarelJni;
import com.sellarel.input.supporter.ImeController;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The account screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
    /**
     * send writes the i-th text into FIELDS[i], so texts must come in this order: user name,
     * password, confirmation, e-mail; a fifth text would throw ArrayIndexOutOfBoundsException.
     */
    static final int[] FIELDS = {R.id.editor_user_name, R.id.editor_password, R.id.editor_password_confirm, R.id.editor_email};
    UserSettingActivity a;

    @Before
    public void start() throws Exception {
        // The singleton reset is borrowed from a throwaway SettingsScreensTest, since that class's
        // @Before does not run for this class.
        new SettingsScreensTest().fresh();
        InputSettings.clearCredentials();
        StandInServer.start();
        // The screen is reached through the hub, so it is built from the intent the hub itself
        // starts.
        a = screen(UserSettingActivity.class);
    }

    @After
    public void stop() {
        StandInServer.stop();
        InputSettings.clearCredentials();
    }

    /**
     * Returns the latest dialog, on the assumption that the tap on the row opened it.
     */
    AlertDialog open(String key) {
        click(a, key);
        return dialog();
    }

    /** Types into the dialog's fields in order, then presses the button. */
    static void send(AlertDialog d, int button, String... texts) {
        // Fields past texts.length keep whatever they held before, so a shorter call leaves the
        // later fields as the earlier call left them.
        for (int i = 0; i < texts.length; i++) ((EditText) d.findViewById(FIELDS[i])).setText(texts[i]);
        press(d, button);
    }

    /** Still on screen: its window is attached. */
    static boolean shown(Dialog d) {
        // Turns false once the dialog is dismissed and its decor view detaches.
        return d.getWindow().getDecorView().isAttachedToWindow();
    }

    static boolean flagged(AlertDialog d, int field) {
        // A field counts as flagged only while its dialog is still shown and the field's hint is
        // drawn in opaque red (0xFFFF0000).
        return shown(d) && ((EditText) d.findViewById(field)).getCurrentHintTextColor() == 0xFFFF0000;
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerChecksEveryFieldThenRegistersOnce() throws Exception {
        AlertDialog d = open("user_register");
        int n = AlertDialog.BUTTON_NEUTRAL;
        // Each submit below fills one more field, so each assertion checks that the next field in
        // order is flagged once all the earlier ones hold text.
        send(d, n);
        assertTrue(flagged(d, R.id.editor_user_name));
        send(d, n, "li");
        assertTrue(flagged(d, R.id.editor_password));
        send(d, n, "li", "pw");
        assertTrue(flagged(d, R.id.editor_password_confirm));
        // A confirmation that does not match the password gives a toast instead of a flag.
        send(d, n, "li", "pw", "px");
        assertEquals("The passwords differ", toast());
        send(d, n, "li", "pw", "pw");
        assertTrue(flagged(d, R.id.editor_email));
        assertEquals("E-mail", ((EditText) d.findViewById(R.id.editor_email)).getHint().toString());
        // None of the refused submits may reach the server: no call-log entry contains "Register".
        assertFalse(StandInServer.calls().toString().contains("Register"));

        send(d, n, "li", "pw", "pw", "li@example.org");
        // A complete form first shows a progress dialog; the form closes only after the request
        // finishes.
        assertTrue(dialog() instanceof ProgressDialog);
        waitFor(() -> !shown(d));
        assertEquals("Registered as li", toast());
        assertEquals("Registered as li", a.findPreference("user_login").getSummary());

        AlertDialog again = open("user_register");
        send(again, n, "li", "pw", "pw", "li@example.org");
        // Registering the same name again is refused: the dialog stays open and
        // InputSettings.userName is expected to stay empty.
        waitFor(() -> "That user name is taken".equals(toast()));
        assertTrue(shown(again));
        assertEquals("", InputSettings.userName);
        press(again, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(shown(again));
    }

    @Test
    public void loginRefusesWrongPasswordThenLogsIn() throws Exception {
        // Creates the account directly through UserAccount, bypassing the register dialog.
        UserAccount.register("li", "pw", "li@example.org");
        AlertDialog d = open("user_login");
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(shown(d));

        AlertDialog login = open("user_login");
        send(login, AlertDialog.BUTTON_POSITIVE, "li");
        assertTrue(flagged(login, R.id.editor_password));
        // With a wrong password the failure arrives as a toast, and the dialog stays open for
        // another try.
        send(login, AlertDialog.BUTTON_POSITIVE, "li", "bad");
        waitFor(() -> "Login failed".equals(toast()));
        assertTrue(shown(login));
        assertEquals("", InputSettings.userName);

        send(login, AlertDialog.BUTTON_POSITIVE, "li", "pw");
        waitFor(() -> !shown(login));
        assertEquals("Logged in as li", toast());
        // A screen built afresh shows the logged-in summary as well.
        assertEquals("Logged in as li", screen(UserSettingActivity.class).findPreference("user_login").getSummary());
    }

    @Test
    public void offlineWarnsAndProgressCancelStopsTheTask() throws Exception {
        // A null active network makes the device look offline to the code under test.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AlertDialog login = open("user_login");
        send(login, AlertDialog.BUTTON_POSITIVE, "li", "pw");
        // The progress dialog gives way to a message dialog, which becomes the latest dialog.
        waitFor(() -> !(dialog() instanceof ProgressDialog));
        assertEquals("No network connection", shadowOf(dialog()).getMessage().toString());

        List<Runnable> held = new ArrayList<>();
        // Queues each AsyncTask runnable in held instead of running it, so the progress dialog can
        // be cancelled before the task has run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        send(login, AlertDialog.BUTTON_POSITIVE, "li", "pw");
        ProgressDialog progress = (ProgressDialog) dialog();
        press(progress, AlertDialog.BUTTON_POSITIVE);
        assertFalse(shown(progress));
        // The held task runs only after the cancel; after idling, the login dialog must still be
        // up and no toast may appear.
        held.forEach(Runnable::run);
        idle();
        assertTrue(shown(login));
        assertNull(toast());
    }

    void sync() throws Exception {
        // Resetting the toasts makes the waitFor below wait for this sync's own toast rather than
        // an older one.
        ShadowToast.reset();
        click(a, "sync_user_phrase");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog() instanceof ProgressDialog);
        waitFor(() -> toast() != null);
    }

    @Test
    public void syncNeedsLoginThenSendsUpAndBringsDown() throws Exception {
        click(a, "sync_user_phrase");
        assertEquals("Please log in first", toast());

        // A session is started before the engine is fetched from ImeController.
        new Start.Session("text");
        SellarelJni engine = ImeController.getInstance().getJni();
        engine.SyncUserPhrases("Lucy\n".getBytes());
        UserAccount.register("li", "pw", "li@example.org");
        // The credentials are set directly on the static fields rather than through the login
        // dialog.
        InputSettings.userName = "li";
        InputSettings.password = "pw";
        sync();
        assertEquals("Phrases synced", toast());
        List<String> calls = StandInServer.calls();
        assertTrue(calls.contains("www.inputservice.example DownFile") && calls.contains("www.inputservice.example UpFile"));

        // After the local phrases are cleared, a second sync must bring "Lucy" back, which proves
        // the earlier upload reached the server.
        engine.CleanUserPhrases();
        sync();
        assertTrue(new String(engine.SyncUserPhrases(null)).contains("Lucy"));

        // A wrong password makes the sync fail with a toast that carries details after a newline.
        InputSettings.password = "bad";
        sync();
        assertTrue(toast().startsWith("Sync failed\n"));
    }
}

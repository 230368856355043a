package com.sellarel.input.settings;

import static com.sellarel.input.Start.waitFor;
import static com.sellarel.input.settings.SettingsScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sellarel.host.StandInServer;
import com.sellarel.input.Start;
import com.sellarel.input.supporter.ImeController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateScreenTest {
    @Before
    public void fresh() {
        new SettingsScreensTest().fresh();
    }

    @After
    public void stop() {
        StandInServer.stop();
    }

    @Test
    public void intervalAndCheckNow() throws Exception {
        StandInServer.start();
        UpdateSettingActivity a = screen(UpdateSettingActivity.class);
        click(a, "check_update_interval");
        // Item 3 of the interval list stores -1, which the summary shows as "Never".
        shadowOf(dialog()).clickOnItem(3);
        idle();
        assertEquals(-1, InputSettings.updateCheckInterval);
        assertEquals("-1", prefs().getString("check_update_interval", ""));
        assertEquals("Never", a.findPreference("check_update_interval").getSummary());

        // The list dialog is kept so waitFor can tell when a newer dialog has appeared.
        AlertDialog list = dialog();
        click(a, "check_update");
        waitFor(() -> dialog() != list && !(dialog() instanceof ProgressDialog));
        // The second dialog shown was the progress dialog; the latest one carries the server's
        // answer.
        assertTrue(ShadowDialog.getShownDialogs().get(1) instanceof ProgressDialog);
        assertEquals("Version 2.2_b1 is available. Update now?", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void hotPhrasesNowAreAddedAndCounted() throws Exception {
        new Start.Session("text");
        UpdateSettingActivity a = screen(UpdateSettingActivity.class);
        // Resetting the toasts makes the waitFor below see only this fetch's toast.
        ShadowToast.reset();
        click(a, "check_hot_phrase");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("[1-9]\\d* hot phrases updated"));
        assertTrue(prefs().getInt("last_sync_hot_time", 0) > 0);
    }

    /**
     * query ignores its arguments and returns the display names Lucy, Tom and Lucy; the writing
     * methods change nothing.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME});
            for (String name : new String[] {"Lucy", "Tom", "Lucy"}) c.addRow(new Object[] {name});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static String userPhrases() {
        // The engine's user phrases, read back as bytes and decoded with the default charset.
        return new String(ImeController.getInstance().getJni().SyncUserPhrases(null));
    }

    @Test
    public void contactsImportAndClearUserPhrases() {
        new Start.Session("text");
        UpdateSettingActivity a = screen(UpdateSettingActivity.class);
        click(a, "import_contacts");
        // Before any provider is registered under the contacts authority, the import reports that
        // it cannot read the contacts.
        assertEquals("Could not read the contacts", shadowOf(dialog()).getMessage().toString());
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        click(a, "import_contacts");
        // Three names with Lucy twice give two added and one failed.
        assertEquals("2 names added, 1 failed", shadowOf(dialog()).getMessage().toString());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(userPhrases().contains("Lucy"));

        click(a, "clear_input_phrases");
        // Declining keeps the phrases; confirming clears them down to an empty string.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(userPhrases().contains("Lucy"));
        click(a, "clear_input_phrases");
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", userPhrases());
    }
}

/*
 * Covers the update flow. An automatic check when input starts posts a notification that leads to
 * the update screen, a download with progress, and an install intent. A check can also be made on
 * demand from the options. Further tests cover the version comparison and the interval that
 * decides when an automatic check is due. Each test starts from a reset state, and the static
 * interval is put back after each one.
 */
package com.sellarel.input.supporter;

import static com.sellarel.input.Start.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sellarel.input.R;
import com.sellarel.input.Start.Session;
import com.sellarel.input.settings.InputSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    // Session starts the stand-in update service (2.2_b1, stubs/host/data/www.inputapp.example)
    @Before
    public void setUp() throws Exception {
        // Each test starts from reset state, so the notification count and the stored check date
        // begin empty.
        OptionsPopupTest.fresh();
    }

    @After
    public void tearDown() {
        // Tests change this static interval, so it is restored to 1 for the next test.
        InputSettings.updateCheckInterval = 1;
    }

    /** Lets the main looper run until the condition holds (AsyncTasks work on their own thread). */

    @Test
    public void checkWhenInputStartsThenDownloadAndInstall() throws Exception {
        // The download is written to external storage, so storage is marked mounted before the
        // session starts checking.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Session s = new Session("text");
        NotificationManager nm = (NotificationManager) s.ime.getSystemService(Application.NOTIFICATION_SERVICE);
        // The check runs off the main thread; once its single notification is posted, the check
        // date has been stored.
        waitFor(() -> shadowOf(nm).size() == 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(s.ime).getLong("checkUpdateDate", 0) > 0);

        // The notification's PendingIntent holds the intent that opens the update screen.
        Intent open = shadowOf(shadowOf(nm).getNotification(4097).contentIntent).getSavedIntent();
        UpdateActivity a = Robolectric.buildActivity(UpdateActivity.class, open).setup().get();
        // Opening the update screen removes the notification.
        assertEquals(0, shadowOf(nm).size());
        assertTrue(((TextView) a.findViewById(R.id.update_text)).getText().toString().contains("2.2_b1"));
        a.findViewById(R.id.update_btn_update).performClick();
        // The update button closes the screen and leaves a download progress dialog showing.
        assertTrue(a.isFinishing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closes when the download ends.
        waitFor(() -> !progress.isShowing());

        File apk = new File(Environment.getExternalStorageDirectory(), "InputApp/InputApp_Android.apk");
        // The saved file must equal the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/host/data/www.inputapp.example/download/ap").toPath()),
                Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent opens the downloaded file with the package archive MIME type.
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void checkOnDemandFromTheOptions() throws Exception {
        Session s = new Session("text");
        OptionsPopupTest.option(s, R.id.option_update);
        // An on-demand check shows a progress dialog at once, which an alert replaces when the
        // answer comes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The progress dialog counts as an alert dialog too, so the wait also requires that the
        // latest dialog is no longer the progress one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(s.ime.getString(R.string.update_find_new_version, "2.2_b1"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void newerOnlyWhenTheServerVersionIsAhead() {
        // this build: 2.1.0 (strings build_major/minor/patch), revision 12 (versionCode)
        AppUpdater u = AppUpdater.getInstance(RuntimeEnvironment.getApplication());
        // Each row is major, minor, patch, revision and 1 when the row must count as newer.
        // {2,1,0,13} is ahead only by revision, {2,1,0,12} equals this build, {2,0,9,99} loses on
        // minor despite the higher patch and revision, and all -1 is never newer.
        int[][] remote = {{3, 0, 0, 0, 1}, {2, 2, 0, 0, 1}, {2, 1, 1, 0, 1}, {2, 1, 0, 13, 1},
                {2, 1, 0, 12, 0}, {2, 0, 9, 99, 0}, {1, 9, 9, 99, 0}, {-1, -1, -1, -1, 0}};
        for (int[] r : remote) {
            u.remoteMajor = r[0];
            u.remoteMinor = r[1];
            u.remotePatch = r[2];
            u.remoteRevision = r[3];
            // The row itself is the failure message, so a failure names the case.
            assertEquals(java.util.Arrays.toString(r), r[4] == 1, u.isUpdateAvailable());
        }
    }

    @Test
    public void checkIsDueOnceTheIntervalHasPassed() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // 2 × 24 × 3600 × 1000 = 172,800,000 ms, plus one second, so exactly two days have passed
        // with a margin.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L - 1000;
        prefs.edit().putLong("checkUpdateDate", twoDaysAgo).commit();
        // An interval of 3 days is not yet due, and -1 makes no check either.
        for (int days : new int[] {3, -1}) {
            InputSettings.updateCheckInterval = days;
            AppUpdater.getInstance(app).checkUpdateIfDue();
            // An unchanged date shows that no check was made.
            assertEquals(twoDaysAgo, prefs.getLong("checkUpdateDate", 0));
        }
        InputSettings.updateCheckInterval = 2;
        AppUpdater.getInstance(app).checkUpdateIfDue();
        // With 2 days, the two days and one second have passed, so a check runs and stores a later
        // date.
        assertTrue(prefs.getLong("checkUpdateDate", 0) > twoDaysAgo);
    }
}

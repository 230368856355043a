/*
 * Coordinates checking for a newer build and installing it. It holds the local version, read from
 * string resources, and the remote version, parsed from a JSON feed, and it owns the progress
 * dialog and alerts that the helper tasks use. startUpdateCheck runs an interactive
 * VersionCheckTask, and checkUpdateIfDue runs a silent UpdateCheckTask once enough days have
 * passed. Both tasks call fetchRemoteVersion in the background and isUpdateAvailable afterwards,
 * so the remote fields are written by one call and read by the other. Confirming an update leads
 * to downloadUpdate, which starts an ApkDownloadTask.
 */
package com.sellarel.input.supporter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;

import com.sellarel.input.R;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.theme.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public final class AppUpdater {
    /**
     * Created by the first getInstance call and kept from then on, bound to that first context.
     */
    private static AppUpdater instance = null;

    Context context;
    SharedPreferences prefs;
    private VersionCheckTask versionCheckTask;
    private ApkDownloadTask downloadTask;
    /**
     * Replaced each time showProgressDialog runs; ApkDownloadTask updates it and dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * -1 means the local version is not loaded or could not be parsed; isUpdateAvailable retries
     * the load whenever any part is negative.
     */
    private int localMajor = -1;
    private int localMinor = -1;
    private int localPatch = -1;

    /**
     * -1 means no version has been fetched yet or the last fetch failed; remoteVerName is the text
     * shown in the dialogs.
     */
    int remoteMajor = -1;
    int remoteMinor = -1;
    int remotePatch = -1;
    int remoteRevision = -1;
    String remoteVerName = "";

    private AppUpdater(){}

    private AppUpdater(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        loadLocalVersion();
    }

    public static AppUpdater getInstance(Context context) {
        if (instance == null) {
            // Later calls ignore their context argument.
            instance = new AppUpdater(context);
        }
        return instance;
    }

    final void showAlert(int titleID, int msgID) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
            .setTitle(titleID)
            .setIcon(R.drawable.icon)
            .setMessage(msgID)
            .setPositiveButton(R.string.ok, new NoOpClickListener(this))
            .create();

        // This window type lets the dialog appear from a context that is not an activity; it
        // requires the system alert window permission.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }

    final void showProgressDialog(AsyncTask task, String title, String msg, int progressStyle) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setProgressStyle(progressStyle);
        progressDialog.setButton(context.getResources().getString(R.string.cancel),
                new CancelTaskClickListener(this, task)
        );
        progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        progressDialog.show();
    }

    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void loadLocalVersion() {
        Resources res = context.getResources();
        try {
            localMajor = Integer.parseInt(res.getString(R.string.build_major));
            localMinor = Integer.parseInt(res.getString(R.string.build_minor));
            localPatch = Integer.parseInt(res.getString(R.string.build_patch));
        } catch (NumberFormatException e) {
            // If any part fails to parse, all three parts are reset, so a half-loaded version is
            // never compared.
            localMajor = localMinor = localPatch = -1;
        }
    }

    /**
     * Returns true once the feed has been parsed; an empty JSON array still returns true but
     * leaves the remote fields as they were.
     */
    final boolean fetchRemoteVersion() {
        try
        {
            // read json string via HTTPS
            StringBuilder jsonBuilder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            // Allows 3 seconds to connect and 5 seconds between reads.
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 5000);
            HttpGet httpGet = new HttpGet("https://www.inputapp.example/UserOP/Download.aspx?id=__ap_info__");

            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(entity.getContent(), "UTF-8"), 8192
                )) {
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        jsonBuilder.append(line + "\n");
                    }
                }
            }

            // extract remote version from JSON
            JSONArray arrVerInfo = new JSONArray(jsonBuilder.toString());
            if (arrVerInfo.length() > 0) {
                JSONObject objVerInfo = arrVerInfo.getJSONObject(0);
                // The feed carries the numbers as strings; a part that is not numeric throws and
                // is handled by the catch below.
                remoteMajor = Integer.parseInt(objVerInfo.getString("buildMajor"));
                remoteMinor = Integer.parseInt(objVerInfo.getString("buildMinor"));
                remotePatch = Integer.parseInt(objVerInfo.getString("buildPatch"));
                remoteRevision = Integer.parseInt(objVerInfo.getString("buildRevision"));
                remoteVerName = objVerInfo.getString("verName");
            }
            return true;
        }
        catch (Exception e)
        {
            Log.e("getVersionInfo", e.getMessage());
            // remoteVerName is not reset here; VersionCheckTask clears it after a failed fetch.
            remoteMajor = remoteMinor = remotePatch = remoteRevision = -1;
        }
        return false;
    }

    /**
     * For example, with local 1.2.3, a remote 1.3.0 or 2.0.0 counts as newer, but 1.1.9 does not,
     * because its minor part is lower.
     */
    final boolean isUpdateAvailable() {
        if (localMajor < 0 || localMinor < 0 || localPatch < 0) {
            // If the reload fails again the local parts stay -1, so any fetched non-negative
            // remote major counts as newer.
            loadLocalVersion();
        }

        boolean bUpdateAvailable = false;

        // if any part of remote version number is greater than current version
        // then it's newer
        if (remoteMajor > localMajor) {
            bUpdateAvailable = true;
        } else if (remoteMajor >= localMajor && remoteMinor > localMinor) {
            bUpdateAvailable = true;
        } else if (remoteMajor >= localMajor && remoteMinor >= localMinor && remotePatch > localPatch) {
            bUpdateAvailable = true;
        }

        // the revision part of the version number only takes effect when base version is the same
        int localRevision = Utils.getVersionCode(context);
        if (!bUpdateAvailable && remoteMajor == localMajor && remoteMinor == localMinor
                && remotePatch == localPatch && remoteRevision > localRevision) {
            bUpdateAvailable = true;
        }

        return bUpdateAvailable;
    }

    public final void startUpdateCheck() {
        if (!Utils.isNetworkConnected(context)) {
            // With no network an alert is shown right away and no task starts.
            showAlert(R.string.update_fail, R.string.network_disconnect);
        } else {
            // A new task is created on each call because an AsyncTask instance can be executed
            // only once.
            versionCheckTask = new VersionCheckTask(this);
            versionCheckTask.execute();
        }
    }

    public final void checkUpdateIfDue() {
        // A negative interval turns automatic checks off.
        if (InputSettings.updateCheckInterval >= 0) {
            // Defaults to 0, so the first check is always due.
            long lastCheckedTime = prefs.getLong("checkUpdateDate", 0);
            // Counts whole days elapsed; a negative value means the clock went backwards and is
            // treated as due. For example, a check 36 hours ago gives 1, which is due when the
            // interval is 1.
            int daysPast = (int) ((System.currentTimeMillis() - lastCheckedTime) / (1000 * 60 * 60 * 24));
            if (daysPast < 0 || daysPast >= InputSettings.updateCheckInterval) {
                if (Utils.isNetworkConnected(context)) {
                    // The task records the new check time itself, in onPreExecute.
                    new UpdateCheckTask(this).execute();
                }
            }
        }
    }

    public final void downloadUpdate() {
        downloadTask = new ApkDownloadTask(this);
        // The elements are the URL and the file name, in the order downloadApk reads them.
        downloadTask.execute(new String[] {
            "https://www.inputapp.example/UserOP/Download.aspx?id=ap", "InputApp_Android.apk"
        });
        Resources res = context.getResources();
        // The dialog is created on this same UI-thread call, before any progress update from the
        // task can arrive.
        showProgressDialog(
                downloadTask,
                res.getString(R.string.update_download),
                String.format(res.getString(R.string.update_download_msg), remoteVerName),
                ProgressDialog.STYLE_HORIZONTAL
        );
    }

    public final String getVersionName() {
        // Stays empty until a fetch reads a verName.
        return remoteVerName;
    }
}

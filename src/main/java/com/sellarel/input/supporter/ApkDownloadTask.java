/*
 * Downloads an update package in the background into an InputApp folder on external storage and
 * reports progress in kilobytes to the updater's progress dialog. When the download ends it either
 * launches the package installer on the saved file or shows an alert. downloadApk returns a status
 * code, 0 for success, 1 when external storage is not mounted and 2 on an I/O failure, and
 * onPostExecute turns that code into the installer intent or an alert. The file path is built from
 * the same folder and fileName in both methods. Cancelling deletes the file if one was already
 * created.
 */
package com.sellarel.input.supporter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.sellarel.input.R;
import com.sellarel.input.theme.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ApkDownloadTask extends AsyncTask {
    /**
     * Supplies the context, the progress dialog and the alert helper, all of which are used on the
     * UI thread.
     */
    final AppUpdater updater;

    /**
     * Set only once the output file is about to be opened, so a cancel that comes earlier has
     * nothing to delete.
     */
    File apkFile;
    String url;
    String fileName;

    ApkDownloadTask(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The cast works because downloadUpdate passes a String[] of {url, fileName}, and that
        // array becomes the varargs array itself.
        return downloadApk((String[])params);
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // values[0] is the kilobytes read so far and values[1] is the Content-Length in kilobytes;
        // for example, 2,500,000 bytes gives a maximum of 2441.
        Integer[] progresses = (Integer[])values;
        updater.progressDialog.setProgress(progresses[0].intValue());
        updater.progressDialog.setMax(progresses[1].intValue());
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is the status code returned by downloadApk.
        switch ((Integer)result) {
            case 0:
                if (fileName != null && fileName.length() > 0) {
                    String apkFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
                    apkFolder += "/InputApp/";
                    File apk = new File(apkFolder + fileName);
                    // The path is rebuilt from fileName, and the installer starts only if the file
                    // is actually there.
                    if (apk.exists()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Starting an activity from a context that is not an Activity requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(
                                Uri.parse("file://" + apk.toString()),
                                "application/vnd.android.package-archive"
                        );
                        updater.context.startActivity(intent);
                    }
                }
            break;

            case 1:    // SD CARD not available
                updater.showAlert(R.string.update_fail, R.string.update_sdcard_fail);
            break;

            case 2:    // network failed
                updater.showAlert(R.string.update_fail, R.string.udpate_download_fail);
            break;
        }
        // The dialog is dismissed in every outcome, including status codes that have no case.
        updater.progressDialog.dismiss();
    }

    @Override
    protected final void onCancelled() {
        if (apkFile != null) {
            // remove the partially downloaded file
            apkFile.delete();
        }
    }

    /**
     * Returns 0 on success, 1 if external storage is not mounted and 2 on any IOException.
     */
    private Integer downloadApk(String... params) {
        int res = 0;
        url = params[0];
        fileName = params[1];

        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL downloadUrl = new URL(url);
            conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.connect();
            // HttpURLConnection returns -1 when the length is unknown, and -1 / 1024 gives a
            // progress maximum of 0.
            int contentLength = conn.getContentLength();
            is = conn.getInputStream();
            // The storage state is checked only after the connection is opened; when storage is
            // unmounted nothing is read and the result is 1.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String apkFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
                apkFolder += "/InputApp/";
                File dir = new File(apkFolder);
                if (!dir.exists()) {
                    // mkdir creates only this last folder, whose parent is the storage root.
                    dir.mkdir();
                }

                apkFile = new File(apkFolder + fileName);
                fos = new FileOutputStream(apkFile);

                byte[] buffer = new byte[1024];
                int len = 0;
                int total = 0;
                while (true) {
                    len = is.read(buffer);
                    total += len;
                    // Progress is published after every read, including the final read that ends
                    // the loop.
                    this.publishProgress(new Integer[] {total / 1024, contentLength / 1024});
                    // read returns -1 at the end of the stream, which ends the loop.
                    if (len <= 0) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                }

                fos.flush();
                fos.close();
                is.close();
                conn.disconnect();
            } else {
                res = 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            res = 2;
        } finally {
            // Releases the streams and the connection on the failure path too, where the close
            // calls above were skipped.
            Utils.closeQuietly(fos, is);
            if (conn != null)
                conn.disconnect();
        }

        return res;
    }
}

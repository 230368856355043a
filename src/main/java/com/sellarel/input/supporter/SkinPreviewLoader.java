/*
 * Decodes a built-in skin's preview image from the assets on a background thread, caches it by
 * asset path, and fills a list item view on the main thread. The parameters arrive as an object
 * array: the skin info, the target item view and the requested row position. The result is applied
 * only if the view still shows that position, because a recycled view may have moved to another
 * row in the meantime. A failed read logs the error and leaves the view unchanged.
 */
package com.sellarel.input.supporter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.sellarel.input.views.SkinItemView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loader of preview pics of default skins; this task caches the preview pic.
 */
final class SkinPreviewLoader extends AsyncTask<Object, Object, Object> {
    final SkinActivity owner;

    private SkinInfo info;
    private SkinItemView previewView = null;
    private int requestId = -1;

    SkinPreviewLoader(SkinActivity activity) {
        owner = activity;
    }

    private Bitmap loadPreview(Object... params) {
        info = (SkinInfo) params[0];
        previewView = (SkinItemView) params[1];
        // These fields are set on the background thread and read in onPostExecute, which AsyncTask
        // runs only after doInBackground returns.
        requestId = (Integer) params[2];

        Bitmap bitmap = null;
        try (InputStream in = owner.getAssets().open(info.previewPath)) {
            bitmap = BitmapFactory.decodeStream(in);
            BitmapCache.getInstance().put(info.previewPath, bitmap);
        } catch (IOException e) {
            Log.e("LoadSkinPreviewTask", e.getMessage());
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadPreview(params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if (bitmap != null && previewView != null && previewView.getPosition() == requestId) {
            previewView.setPreview(bitmap);
            previewView.setSkin(info.skinId);
            previewView.setText(info.title);

            previewView.invalidate();
        }
    }
}

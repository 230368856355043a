/*
 * Decodes a font's preview.png off the UI thread. Back on the UI thread, it caches the bitmap
 * under the FontItem's folder-plus-name key and shows it in the ImageView given to execute.
 */
package com.cyderio.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.sellarel.input.supporter.BitmapCache;

import java.io.File;

final class PreviewLoadTask extends AsyncTask {
    
    final FontItem item;
    /**
     * Set in doInBackground from the first execute argument and read later in onPostExecute.
     */
    private ImageView target = null;
    
    PreviewLoadTask(FontItem fontItem) {
    	super();
        this.item = fontItem;
    }
    
    @Override
    protected final Object doInBackground(Object... args) {
        target = (ImageView) args[0];
        Bitmap bmp = null;
        // A null folder gives no preview. A null result, including a failed decode, leaves the
        // view unchanged.
        if (item.folder != null) {
            String previewPath = new File(item.folder, "preview.png").getPath();
                   if (previewPath.length() != 0)
            bmp = BitmapFactory.decodeFile(previewPath);
        }
        return bmp;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bmp = (Bitmap) result;
        if (bmp != null) {
            // cache first and then display
            BitmapCache.getInstance().put(item.folder + item.text, bmp);
            target.setImageBitmap(bmp);
        }
    }
}

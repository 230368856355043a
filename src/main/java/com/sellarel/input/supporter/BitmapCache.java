/*
 * Lazily created, process-wide LRU cache of bitmaps keyed by string, measured in bitmap bytes and
 * capped at one eighth of the app's memory class. If the controller has no context when the single
 * instance is built, the cache stays null for good. In that case get returns null and put and
 * evict do nothing.
 */
package com.sellarel.input.supporter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public final class BitmapCache {

    private static BitmapCache instance = null;
    private LruCache cache = null;

    private BitmapCache() {
    	ImeController controller = ImeController.getInstance();
    	Context context = controller.getAppContext();
        if (context != null) {
            int maxMemory = (((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getMemoryClass() * 1024 * 1024) / 8;
            cache = new LruCache(maxMemory) {
                @Override
                protected int sizeOf(Object key, Object value) {
                    return ((Bitmap) value).getByteCount();
                }
            };
        }
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    public final Bitmap get(String id) {
        if (cache != null && id != null) {
            return (Bitmap) cache.get(id);
        }
        return null;
    }

    public final void put(String id, Bitmap bitmap) {
        if (cache != null && bitmap != null) {
            cache.put(id, bitmap);
        }
    }

    public final void evict(String id) {
    	if (cache != null) {
    		// Removed bitmaps are recycled, so a caller still drawing one must not evict it.
    		Bitmap bitmap = (Bitmap) cache.remove(id);
    		if (bitmap != null)
    			bitmap.recycle();
    	}
    }
}

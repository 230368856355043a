/*
 * One entry of the font list, holding a font name and its folder. Its preview bitmap is looked up
 * in the shared BitmapCache under folder followed by name. On a miss, PreviewLoadTask loads it and
 * caches it under that same key.
 */
package com.cyderio.template;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sellarel.input.supporter.BitmapCache;

public final class FontItem {
    
    private final int width = 80;
    private final int height = 160;
    
    String text = null;
    String folder = null;
    
    public FontItem() {
        super();
    }
    
    public final String getText() {
        return text;
    }
    
    public final void loadPreview(ImageView imageView) {
        
        // A recycled bitmap can't be drawn, so it is treated as missing and loaded again.
        Bitmap bmp = BitmapCache.getInstance().get(folder + text);
        if (bmp != null && !bmp.isRecycled())
            imageView.setImageBitmap(bmp);
        else {
            new PreviewLoadTask(this).execute(imageView);
        }
    }
    
    public final void setText(String aText) {
        text = aText;
    }
    
    public final void evictCache() {
        BitmapCache.getInstance().evict(folder + text);
    }
    
    public final void setFolder(String folder) {
        this.folder = folder;
    }
}

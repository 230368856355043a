/*
 * A Runnable wrapper that lets TextPicManager copy the bundled font assets on a separate thread.
 */
package com.cyderio.template;

final class AssetCopyTask implements Runnable {
    
    final TextPicManager manager;
    
    AssetCopyTask(TextPicManager textPicManager) {
        this.manager = textPicManager;
    }
    
    @Override
    public final void run() {
        manager.copyFontAssets();
    }
}

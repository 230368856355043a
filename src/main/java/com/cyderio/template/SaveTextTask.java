/*
 * Renders the edit text to an image file off the UI thread, replacing the previous rendered image.
 * Then, on the UI thread, it stores the path in the manager, closes and clears the input, and
 * passes the path on through ImeController.
 */
package com.cyderio.template;

import android.os.AsyncTask;

import com.sellarel.input.supporter.ImeController;

import java.io.File;

final class SaveTextTask extends AsyncTask {
    
    final TextPicManager manager;
    
    SaveTextTask(TextPicManager textPicManager) {
    	super();
        this.manager = textPicManager;
    }
    
    @Override
    protected final void onPreExecute() {}
    
    @Override
    protected final Object doInBackground(Object... params) {
        if (manager.imagePath != null) {
            // Only one rendered image is kept, because the previous file is deleted before the new
            // one is made.
            new File(manager.imagePath).delete();
            manager.imagePath = null;
        }
        
        String tempPath = manager.newTempPath();
        String outputPath = manager.editText.renderToFile(tempPath);
        // When rendering leaves no file, null is stored and sent on.
        if (!new File(outputPath).exists()) {
            outputPath = null;
        }
        
        return outputPath;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        manager.imagePath = (String) result;
        manager.resetInput();
        manager.editText.setText("");
        ImeController.getInstance();
        ImeController.sendKeyEvent(-103);
        ImeController.getInstance();
        ImeController.sendMessage(-112, manager.imagePath);
    }
    
}

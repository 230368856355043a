/*
 * Loads a remote template's preview image. It reuses a copy kept in the template directory's temp
 * folder, or downloads baseUrl plus preview.png into that copy. The only argument to execute is
 * the row view, which is kept in a field for onPostExecute. A decoded bitmap goes into the shared
 * bitmap cache under the same zipPath, preview and id key that Template.showPreview looks up, and
 * is then shown with the remote arrow set.
 */
package com.cyderio.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.cyderio.views.LabelledImageView;
import com.sellarel.input.supporter.BitmapCache;

import com.sellarel.input.theme.Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadPreviewTask extends AsyncTask {

	
	final Template template;
	private LabelledImageView view = null;
	
	DownloadPreviewTask(final Template template) {
		this.template = template;
	}
	
	private Bitmap loadPreview(Object... params)
	{
		Bitmap bitmap = null;
		
		view = (LabelledImageView)params[0];
		
		File tempDir = new File(template.directory, "temp");
		if ( !tempDir.exists() )
		{
			tempDir.mkdir();
		}
		
		// The copy is named by template id, such as temp/42.png. DownloadTemplateTask deletes it
		// once the full template zip is local.
		File target = new File(tempDir, "" + template.templateId + ".png");
		if (target.exists())
		{
			bitmap = BitmapFactory.decodeFile(target.getPath());
		}
		else if(template.baseUrl != null && template.baseUrl.length() != 0)
		{
			HttpURLConnection conn = null;
			InputStream input = null;
			FileOutputStream fos = null;
			try { 
				URL url = new URL(template.baseUrl + "preview.png");
				conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				input = conn.getInputStream();
				fos = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int cur = 0;
				while ( (cur = input.read(buffer)) > 0 )
				{
					fos.write(buffer, 0, cur);
				}
				
				fos.flush();
				fos.close();
				
				bitmap = BitmapFactory.decodeFile(target.getPath());
			}
			catch (IOException e){
				Log.e("DownloadPreviewTask", e.getMessage());
				// Removes the partial file, so a later call does not decode it as a finished copy.
				target.delete();
			}
			finally {
				Utils.closeQuietly(fos, input);
				if (conn != null)
					conn.disconnect();
			}
		}
		
		return bitmap;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return loadPreview(params);
	}
	
	@Override
    protected final void onPostExecute(Object result) {
		
		Bitmap bitmap = (Bitmap)result;
		if ( bitmap != null )
		{
			BitmapCache.getInstance().put(template.zipPath + template.preview + template.templateId, bitmap);
			
			view.setArrowVisible( template.isRemote() );			
			view.setImageBitmap(bitmap); 
		}		
	}


}

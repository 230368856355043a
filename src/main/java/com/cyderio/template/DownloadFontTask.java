/*
 * Downloads a template's font archive in the background, unpacks it into the font manager's
 * directory and then selects it as the current font. The caller passes the font manager first and
 * the row view second to execute. doInBackground stores both in fields, and the progress and
 * completion callbacks read them later on the UI thread. Progress appears as a percentage label,
 * but only while the row still carries this template's id, because list rows are reused for other
 * templates.
 */
package com.cyderio.template;

import android.os.AsyncTask;
import android.util.Log;

import com.sellarel.input.R;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.theme.Utils;
import com.cyderio.views.LabelledImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadFontTask extends AsyncTask
{
	final Template template;
	
	private TextPicManager fontManager = null;
	private LabelledImageView view = null;
	
	DownloadFontTask(final Template template){
		this.template = template;
	}
		
	private Boolean downloadFont(Object... params)
	{
		boolean result = false;
		
		// A null or empty font URL skips all work and returns false, so onPostExecute does
		// nothing.
		if(template.fontUrl != null && template.fontUrl.length() != 0)
		{
			fontManager = (TextPicManager)params[0];
			view = (LabelledImageView)params[1];
			
			String fontPath = fontManager.getFontDir();		
			File tempDir = new File(fontPath, "temp");
			
			if ( !tempDir.exists() )
			{
				tempDir.mkdirs();
			}
			
			// The archive is named after the template id, so template 42 goes to temp/42.zip. If
			// that file already exists it counts as downloaded, and the method only unpacks it.
			File downloadFile = new File(tempDir, "" + template.templateId + ".zip");
			if ( ! downloadFile.exists() )
			{
				HttpURLConnection conn = null;
				InputStream input = null;
				FileOutputStream fos = null;
				try {
					URL url = new URL(template.fontUrl);
					conn = (HttpURLConnection)url.openConnection();
					conn.connect();
					int fileSize = conn.getContentLength();
					input = conn.getInputStream();
					fos = new FileOutputStream(downloadFile);
					byte[] buffer = new byte[8192];
					int cur = 0;
					int totalLen = 0;
					
					while ( (cur = input.read(buffer)) > 0 )
					{
						fos.write(buffer, 0, cur);
						totalLen += cur;
						// getContentLength gives -1 when the server sends no length, so progress
						// is published only for a known size. For example, 4096 of 16384 bytes
						// gives 25.
						if (fileSize > 0)
							publishProgress(new Integer[]{totalLen * 100 / fileSize});
					}					
					fos.flush();
					fos.close();
				} catch (IOException e) {
					Log.e("DownLoadFontTask", e.getMessage());
					
					//if network failed, delete corrupted file.
					if ( downloadFile.exists() )
					{
						downloadFile.delete();
					}
					
					result = false;
					return result;
				} finally {
					Utils.closeQuietly(fos, input);
					if (conn != null)
						conn.disconnect();
				}			
			}
			
			if ( downloadFile.exists() )
			{
				// Unpacks into a folder named after the template id, next to temp. The archive is
				// then deleted, so a later call downloads it again.
				File targetRoot = new File(fontPath, "" + template.templateId);
				
				Utils.unzip(downloadFile.getPath(), targetRoot.getPath());				
				
				downloadFile.delete();
			}
			
			result = true;
		}
		
		return result;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return downloadFont(params);
	}
	
	@Override
	protected final void onProgressUpdate(Object... params)
	{
		Integer[] progress = (Integer[])params; 
		
		if (view != null && view.getProgress() == template.templateId )
		{
			ImeController.getInstance();
			String label = ImeController.formatResString(R.string.downloading_font, progress[0]);
			view.setLabel(label);
			view.invalidate();
		}
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		boolean success = (Boolean)result;
		
		if (success) {
			view.setLabel(null);
			view.invalidate();
			// Fonts are refreshed first, and only then is the template's font selected.
			fontManager.refreshFonts();
			fontManager.setCurrentFont(template);
		}
		
	}
}

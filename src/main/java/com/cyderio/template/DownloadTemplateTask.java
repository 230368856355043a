/*
 * Downloads a remote template's zip into the downloaded folder under the template directory. It
 * then makes the template local and parses its config, shows the zip preview, and loads or
 * downloads the font. The caller passes the font manager and the row view to execute, and both are
 * kept in fields for the UI-thread callbacks. Progress labels update a row only while it still
 * carries this template's id. On success the task starts LoadZipPreviewTask, and also
 * DownloadFontTask with the same manager and view if the font is not loaded yet.
 */
package com.cyderio.template;

import android.os.AsyncTask;
import android.util.Log;

import com.cyderio.views.LabelledImageView;
import com.sellarel.input.R;
import com.sellarel.input.supporter.ImeController;

import com.sellarel.input.theme.Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTemplateTask extends AsyncTask
{
	final Template template;
	
	private TextPicManager fontManager = null;
	private LabelledImageView view = null;
		
	DownloadTemplateTask(final Template template)
	{
		this.template = template;
	}		

	private Boolean downloadTemplate(final Object... params)
	{
		fontManager = (TextPicManager)params[0];
		view = (LabelledImageView)params[1];
		
		final File root = new File(template.directory, "downloaded");		
		
		if ( ! root.exists() )
		{
			root.mkdir();
		}
		
		File target = new File(root, "" + template.templateId + ".zip");
		// An existing zip with this id is reused without any network call.
		if ( ! target.exists() )
		{
			HttpURLConnection conn = null;
			InputStream input = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(template.baseUrl + template.templateId + ".zip");
				conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				int fileSize = conn.getContentLength();
				input = conn.getInputStream();
				
				fos = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int cur = 0;
				int totalLen = 0;
				
				while ( (cur = input.read(buffer)) > 0 )
				{
					fos.write(buffer, 0, cur);
					totalLen += cur;
					if (fileSize > 0)
						publishProgress(new Integer[]{totalLen * 100 / fileSize});
				}
				
				fos.flush();
				fos.close();
			}
			catch (IOException e) {
				Log.e("DownloadTemplateTask", e.getMessage());
			
				if ( target.exists() )
				{
					target.delete();
				}
				
				// Cancelling makes AsyncTask skip onPostExecute, so a failed download leaves the
				// row label and the font unchanged.
				this.cancel(true);
				return false;
			}
			finally {
				Utils.closeQuietly(fos, input);
				if (conn != null)
					conn.disconnect();
			}
		}
		
		// From here the template points at the local zip and loses the REMOTE bit. isRemote is
		// then false, and later previews come from the zip.
		template.zipPath = target.getPath();
		template.setRemote(false);		
		
		Template.parseTemplate(template);
		
		// The preview copy fetched by DownloadPreviewTask is not needed once the zip is local.
		File tempTarget = new File(new File(template.directory, "temp"), "" + template.templateId + ".png");
		if (tempTarget.exists())
		{
			tempTarget.delete();
		}
		
		return true;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return downloadTemplate(params);
	}
	
	@Override
	protected final void onProgressUpdate(Object... params)
	{
		Integer[] progress = (Integer[])params;
		
		if (view != null && view.getProgress() == template.templateId )
		{
			ImeController.getInstance();
			String label = ImeController.formatResString(R.string.downloading_template, progress[0]);
			view.setLabel(label);
			view.invalidate();
		}
	}
	
	@Override
	protected final void onPostExecute(Object result)
	{
		boolean success = (Boolean)result;
		
		if (success) {
			
			if (view != null)
			{
				view.setLabel(null);
				LoadZipPreviewTask task = new LoadZipPreviewTask(template);
				task.execute(view);
			}
			
			if ( fontManager.isFontLoaded(template.fontName) )
			{
				fontManager.setCurrentFont(template);
			}
			else
			{
				DownloadFontTask task = new DownloadFontTask(template);
				task.execute(fontManager, view);
			}
		}
	}
}

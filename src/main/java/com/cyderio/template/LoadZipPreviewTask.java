/*
 * Decodes a local template's preview image from its zip in the background and shows it in the row
 * view passed to execute. The entry named by the template's preview field is decoded at full size
 * for PRESET and downsampled for USER. Any other type value yields no bitmap. A decoded bitmap is
 * cached under the zipPath, preview and id key that Template.showPreview uses.
 */
package com.cyderio.template;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cyderio.views.LabelledImageView;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.supporter.BitmapCache;
import com.sellarel.input.theme.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class LoadZipPreviewTask extends AsyncTask {

	final Template template;
	private LabelledImageView view = null;
	
	LoadZipPreviewTask(final Template template) {
		this.template = template;
	}
	
	private Bitmap loadZipPreview(Object... params) 
	{		
		Bitmap bitmap = null;		
		
		view = (LabelledImageView)params[0];		
		
		ZipFile zFile = null;
		try {
			zFile = new ZipFile(template.zipPath);
			final ZipEntry zipEntry = zFile.getEntry(template.preview); 
			
			if (null != zipEntry) {
				
				if ( template.type == Template.Type.PRESET )
				{
					InputStream is = zFile.getInputStream(zipEntry);
					bitmap = BitmapFactory.decodeStream(is);
				}
				else if ( Template.Type.USER == template.type )
				{
					
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the image size. The stream is then reopened for
					// the real decode, because the first pass has used it up.
					options.inJustDecodeBounds = true;
					InputStream is = zFile.getInputStream(zipEntry);
					BitmapFactory.decodeStream(is, null, options);
					
					final int targetSize = ScreenInfo.dpToPx(120);
					// Subsamples to about 120 dp of height. For example, a 720 px image with a 240
					// px target gives 3; a quotient of 0 is treated by the decoder as 1.
					options.inSampleSize = options.outHeight / targetSize;
					options.inJustDecodeBounds = false;
					
					is = zFile.getInputStream(zipEntry);
					bitmap = BitmapFactory.decodeStream(is, null, options);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(zFile);
		}
		
		return bitmap;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return loadZipPreview(params);		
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

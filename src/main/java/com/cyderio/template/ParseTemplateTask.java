/*
 * Parses a template's full config off the UI thread, then selects its font if the font manager
 * already has it loaded. If the font is missing and a row view was given, it starts
 * DownloadFontTask instead. execute takes the font manager and the view, in that order.
 */
package com.cyderio.template;

import android.os.AsyncTask;

import com.cyderio.views.LabelledImageView;

final class ParseTemplateTask extends AsyncTask {

	final Template template;
	TextPicManager fontManager = null;
	LabelledImageView view = null;
	
	ParseTemplateTask(final Template template) {
		this.template = template;
	}
	
	@Override
	protected final Object doInBackground(Object... params)
	{		
		fontManager = (TextPicManager)params[0];
		view = (LabelledImageView)params[1];
		
		Template.parseTemplate(template);
		
		return null;
	}
	
	@Override
    protected final void onPostExecute(Object result) {
		
		if ( fontManager.isFontLoaded(template.fontName) ){
			fontManager.setCurrentFont(template);
		}
		else{
			if ( view != null )
			{
				DownloadFontTask task = new DownloadFontTask(template);
				task.execute(fontManager, view);
			}
		}
	}


}

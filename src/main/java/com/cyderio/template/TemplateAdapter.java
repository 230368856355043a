/*
 * Supplies the templates of one type to a list view. The constructor scans the downloaded
 * subfolder and then the directory itself for zip files, keeping those whose config type equals
 * the adapter's type. When the network is up, refresh adds remote entries through
 * LoadRemoteTemplateListTask. getView builds or reuses a LabelledImageView, tags it with the
 * template id so background tasks can tell whether the row still shows their template, and starts
 * the preview load.
 */
package com.cyderio.template;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cyderio.views.LabelledImageView;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.theme.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class TemplateAdapter extends BaseAdapter {
	Context context = null;
	
	List templates = null;
	int type = 0;
	
	String directory;
	
	public TemplateAdapter(Context context, String path, int type) {
		super();
		this.context = context;
		this.type = type;
		
		directory = path;
		
		templates = new ArrayList();
		
		final File downloadedFolder = new File(path, "downloaded");
		if (downloadedFolder.exists()) {
			
			File[] files = downloadedFolder.listFiles();
			for (File file : files) {
				addTemplateFile( file.getPath() );
			}
		}
		
		final File root = new File(directory);
		if (root.exists()) {
			File[] files = root.listFiles();
			for (File file : files) {
				addTemplateFile( file.getPath() );
			}
		}
	}
	
	private final String itemTag = "item";

	private void addTemplateFile( String path )
	{
		if (path.endsWith(".zip")) {
			Template template = new Template(path);
			template.loadInfo();
			// The match must be exact, so a zip whose stored type has the REMOTE bit or another
			// base type is left out.
			if ( template.type == type )
			{
				templates.add( template );
			}
		}
	}
	
	static boolean containsTemplate(final TemplateAdapter adapter, final int templateId)
	{
		for (Template t: (List<Template>)adapter.templates)
		{
			if ( templateId == t.templateId )
			{
				return true;
			}
		}
		
		return false;
	}
	
	public final void refresh()
	{
		if( Utils.isNetworkConnected(context) )
		{
			LoadRemoteTemplateListTask task = new LoadRemoteTemplateListTask(this);
			task.execute();
		}
	}
	
	@Override
	public final int getCount() {
		return templates.size();
	}

	@Override
	public final Object getItem(int position) {
		return templates.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LabelledImageView item = null;
		
		if (convertView == null) {
			int itemHeight = ScreenInfo.dpToPx(60);
			// USER rows (type 1) are twice as tall: 120 dp instead of 60 dp.
			if (1 == type)
			{
				itemHeight = ScreenInfo.dpToPx(120);
			}
			
			item = new LabelledImageView(context);
			item.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, itemHeight));
			
			item.setId(type);
		} else {
			item = (LabelledImageView) convertView;
		}
		
		Template template = (Template)templates.get(position);
		// Download tasks compare this value with their template id before writing progress. This
		// keeps a reused row from showing another template's progress.
		item.setProgress(template.templateId);
		item.setLabel(null);		
		item.setArrowVisible(template.isRemote());
		
		template.showPreview(item);
		
		String lastZipPath = TextPicManager.getInstance(context).getLastFontPath();
		item.setBackgroundColor(Color.DKGRAY);
		// Highlights the row whose zip path equals the manager's last font path; all other rows
		// stay dark gray.
		if ( lastZipPath.equals(((Template)templates.get(position)).zipPath) )
		{
			item.setBackgroundColor(0xFF7092BE);
		}
		
		return item;
	}
}

package com.cyderio.template;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class LoadRemoteTemplateListTask extends AsyncTask {

	final TemplateAdapter adapter;
	
	LoadRemoteTemplateListTask(final TemplateAdapter adapter) {
		this.adapter = adapter;
	}
	
	private byte[] fetchTemplateList() 
	{
		try
		{
			a.b.a.i request = new a.b.a.i("http://www.service.example/", "GetTemplateList");
			request.b("Type", Integer.valueOf(adapter.type));
			
			a.b.a.k envelope = new a.b.a.k();
			envelope.p = true;		
			envelope.b = request;
			
			a.b.b.a_2 httpsTransport = new a.b.b.a_2("https://www.service.example/UserOP/WebService1.asmx");
			httpsTransport.a("http://www.service.example/GetTemplateList", envelope);
			
			if (envelope.a() != null) {				
				byte[] result = a.a.a.a_2.a(envelope.a().toString());			
				
			    return result;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		return fetchTemplateList();
	}
	
	@Override
    protected final void onPostExecute(Object result) {
		
		final byte[] data = (byte[])result;
		if (data != null && data.length != 0)
		{			
			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				final InputStream in = new ByteArrayInputStream(data);
				final Document doc = builder.parse(in);
				Element root = doc.getDocumentElement();
				final NodeList list = root.getElementsByTagName("item");
				
				final int count = list.getLength();
				for (int i = 0; i < count; i++)
				{
					final Element el = (Element) list.item(i);
					Template template = new Template();
					template.readInfo(el);					
					
					if ( ! TemplateAdapter.containsTemplate(adapter, template.templateId) )
					{
						template.setDirectory(adapter.directory);
						template.setRemote(true);
						adapter.templates.add(0, template);
					}
				}
				
				in.close();
			} catch (Exception e) {
				Log.e("LoadRemoteTemplateInfos", e.toString());
				return;
			}
			
			adapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected final void onPreExecute()
	{	
		
		if ( adapter.templates != null )
		{			
			List removeList = new ArrayList();
			
			for (Template template: (List<Template>)adapter.templates)
			{
				if ( template.isRemote() )
				{
					template.evictPreview();
					removeList.add(template);
				}
			}
			
			if (removeList.size() > 0)
			{
				adapter.templates.removeAll(removeList);
				removeList.clear();
			}
		}
		else
		{	
			adapter.templates = new ArrayList();
		}
	}


}

/*
 * Rebuilds the remote part of a TemplateAdapter's list from a SOAP web service, in three steps.
 * First, onPreExecute runs on the UI thread and drops every remote template and its cached
 * preview, or creates the list if it is null. Next, doInBackground fetches a Base64-encoded XML
 * list for the adapter's type. Finally, onPostExecute turns each item element into a remote
 * template and notifies the adapter. Local templates stay in the list, and an incoming item whose
 * id is already present is skipped.
 */
package com.cyderio.template;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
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
			SoapObject request = new SoapObject("http://www.service.example/", "GetTemplateList");
			request.addProperty("Type", Integer.valueOf(adapter.type));
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
			// Tells ksoap2 to encode the request the way .NET web services expect.
			envelope.dotNet = true;		
			envelope.bodyOut = request;
			
			HttpTransportSE httpsTransport = new HttpTransportSE("https://www.service.example/UserOP/WebService1.asmx");
			httpsTransport.call("http://www.service.example/GetTemplateList", envelope);
			
			// The response is a Base64 string that decodes to the XML list. A missing response or
			// any exception yields null, which onPostExecute ignores.
			if (envelope.getResponse() != null) {				
				byte[] result = Base64.decode(envelope.getResponse().toString());			
				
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
						// Each new entry is inserted at the front, so the order is reversed: items
						// A, B and C end up as C, B, A ahead of the local templates.
						adapter.templates.add(0, template);
					}
				}
				
				in.close();
			} catch (Exception e) {
				Log.e("LoadRemoteTemplateInfos", e.toString());
				// Returning here skips notifyDataSetChanged.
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
					// Matches are collected first and removed after the loop, because removing
					// inside the for-each would throw ConcurrentModificationException.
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

/*
 * Holds one text-picture template: identity, type flags, canvas size, text layout settings, font,
 * source URLs and per-frame specs. Loading happens at two levels. loadInfo and readInfo fill only
 * the listing fields, from a local zip's config.xml or a remote list item. parseTemplate reads the
 * whole config.xml, including every frame, and sets loaded. Previews are cached in a shared bitmap
 * cache under zipPath plus preview plus templateId, a key that showPreview, evictPreview and the
 * preview tasks all build the same way.
 */
package com.cyderio.template;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.cyderio.views.LabelledImageView;
import com.sellarel.input.supporter.BitmapCache;
import com.sellarel.input.theme.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Template {
	public int templateId;
	public int type;
	
	public int width;
	public int height;
	public String format;
	public int delayTime;
	public int frameCount;
	public int textMaxLength;
	public int horizontalAlign;
	public int verticalAlign;
	public int breakMode;
	public int limitedLineNumber;
	public boolean autoAdjustFontSize;
	public int minFontSize;
	
	public String fontName;
	public String fontUrl;
	
	public String baseUrl;
	
	/**
	 * Null for remote templates until DownloadTemplateTask stores the downloaded zip's path.
	 * Inside a cache key, a null path is written as "null".
	 */
	public String zipPath = null;
	/**
	 * Set only after a full parse succeeds, and stops parseTemplate from reading the zip again.
	 * recycleFrames, loadInfo and readInfo clear it.
	 */
	boolean loaded;
	String preview;
	List frames;
	String directory;
	
	//default bounds
	int fontSize;
	/**
	 * Template-wide bounds that frames fall back to when their own value is zero.
	 */
	int left;
	int top;
	int right;
	int bottom;
	int centerX;
	int centerY;
	//end default bounds
	
	public Template(){
		
	}
	
	public Template(String zipPath) {
		super();
		this.zipPath = zipPath;
		loaded = false;		
	}
	
	// Reads the full config.xml of the template zip, including all frames
	static void parseTemplate(final Template template)
	{
		// A template with no zip, or one already parsed, is left unchanged.
		if (template.zipPath != null && !template.loaded)
		{			
			template.frames = new ArrayList();
			
			ZipFile zFile = null;
			try{					
				zFile = new ZipFile(template.zipPath);
				ZipEntry zipEntry = zFile.getEntry("config.xml");
				// Without config.xml the method returns with an empty frame list and loaded still
				// false.
				if (null == zipEntry) {
					System.out.println("no config found...");
					return;
				}
				
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				InputStream inputStream = zFile.getInputStream(zipEntry);	
				Document doc = builder.parse(inputStream);
				
				Element root = doc.getDocumentElement();
				
				template.templateId = Utils.getIntAttr(root, "id");
				template.fontName = Utils.getStringAttr(root, "font_name", "");
				template.fontUrl = Utils.getStringAttr(root, "fonturl", "");
				template.frameCount = Utils.getIntAttrOrDefault(root, "frame_count", 1);
				template.width = Utils.getIntAttr(root, "width");
				template.height = Utils.getIntAttr(root, "height");			
				template.textMaxLength = Utils.getIntAttrOrDefault(root, "text_max_length", 20);
				template.delayTime = Utils.getIntAttrOrDefault(root, "delay_time", 500);
				template.type = Utils.getIntAttrOrDefault(root, "type", 0);
				// The default format depends on frame count: three frames give GIF, and one frame
				// gives PNG.
				template.format = Utils.getStringAttr(root, "format", ((template.frameCount) > 1 ? "GIF" : "PNG") );

				template.fontSize = Utils.getIntAttr(root, "font_size");
				template.centerX = Utils.getIntAttr(root, "center_x");
				template.centerY = Utils.getIntAttr(root, "center_y");							
				template.left = Utils.getIntAttr(root, "left");
				template.top = Utils.getIntAttr(root, "top");
				template.right = Utils.getIntAttr(root, "right");
				template.bottom = Utils.getIntAttr(root, "bottom");
				
				template.preview = Utils.getStringAttr(root, "preview", "preview.png");
				
				template.horizontalAlign = Utils.getIntAttrOrDefault(root, "horizontal_align", 1);
				template.verticalAlign = Utils.getIntAttrOrDefault(root, "vertical_align", 1);
				template.breakMode = Utils.getIntAttrOrDefault(root, "break_mode", 4);
				template.limitedLineNumber = Utils.getIntAttrOrDefault(root, "limited_line_number", 0);
				// An absent attribute means true. A present one is true only for the text "true",
				// in any case.
				template.autoAdjustFontSize = (root.hasAttribute("auto_adjust_font_size"))?Boolean.parseBoolean(root.getAttribute("auto_adjust_font_size")):true;
				template.minFontSize = Utils.getIntAttrOrDefault(root, "min_font_size", 10);
				
				NodeList frameNodes = root.getElementsByTagName("frame");
				final int count = frameNodes.getLength();
				for (int i = 0; i < count; i++) 
				{
					FrameSpec frame = new FrameSpec();
					Element el = (Element) frameNodes.item(i);
					
					int value;
					// A zero falls back to the template-level value, so a frame width of 0 on a
					// 300-wide template becomes 300.
					value = Utils.getIntAttr(el, "width"); frame.width  = (value == 0)? template.width : value;
					value = Utils.getIntAttr(el, "height"); frame.height = (value == 0)? template.height : value;  
					value = Utils.getIntAttr(el, "font_size"); frame.fontSize = (value == 0)? template.fontSize : value;					
					value = Utils.getIntAttr(el, "center_x"); frame.centerX = (value == 0)? template.centerX : value;
					value = Utils.getIntAttr(el, "center_y"); frame.centerY = (value == 0)? template.centerY : value;					
					value = Utils.getIntAttr(el, "left"); frame.left = (value == 0)? template.left : value;
					value = Utils.getIntAttr(el, "top"); frame.top = (value == 0)? template.top : value;
					value = Utils.getIntAttr(el, "right"); frame.right = (value == 0)? template.right : value;
					value = Utils.getIntAttr(el, "bottom"); frame.bottom = (value == 0)? template.bottom : value;
										
					// parseColor throws on an empty or malformed color. The catch below then
					// leaves the whole template with loaded false.
					frame.color = Color.parseColor(el.getAttribute("font_color"));
					
					String imagePath = el.getAttribute("background");
					if (imagePath.length() > 0) {						
						frame.background = Utils.decodeBitmapFromZip(zFile, imagePath);
					}
					
					frame.visible = true;
					frame.useFont = true;
					frame.fontName = template.fontName;
					template.frames.add(frame);
				}
				
				template.loaded = true;
			}
			catch (Exception e){
				Log.e("parseTemplate", e.getMessage());
				template.loaded = false;
			}
			finally {
				Utils.closeQuietly(zFile);
			}
		}
	}
	
	//public methods	
	public final void showPreview(LabelledImageView v)
	{
		// A cached bitmap that is not recycled is shown directly. Otherwise a remote template
		// downloads its preview and a local one decodes it from the zip.
		Bitmap bitmap = BitmapCache.getInstance().get( zipPath + preview + templateId );

		if (null != bitmap && !bitmap.isRecycled()){
			v.setImageBitmap(bitmap);
		}
		else {
			if ( isRemote() )
			{
				DownloadPreviewTask task = new DownloadPreviewTask(this);
				task.execute(v);
			}
			else
			{
				LoadZipPreviewTask task = new LoadZipPreviewTask(this);
				task.execute(v);
			}
		}
	}
	
	public final void loadInto(TextPicManager fontManager, View view){
		ParseTemplateTask task = new ParseTemplateTask(this);
		task.execute(fontManager, view);
	}
	
	public final void setDirectory(String dir) {
		directory = dir;
	}

	public final void readInfo(Element root) {
		templateId = Utils.getIntAttr(root, "id");
		fontName = Utils.getStringAttr(root, "font_name", "");
		type = Utils.getIntAttrOrDefault(root, "type", 0);
		baseUrl = Utils.getStringAttr(root, "url", "");
		preview = Utils.getStringAttr(root, "preview", "preview.png");
		loaded = false;
	}

	public final void setRemote(boolean remote) {
		if (remote) {
			// REMOTE is the bit 16 ORed onto the base type, so USER 1 becomes 17, and clearing the
			// bit restores 1. isRemote tests the same bit.
			type |= Template.Type.REMOTE;
		}
		else {
			type &= ~Template.Type.REMOTE;	
		}		
	}

	/**
	 * Unlike parseTemplate, this reads only id, font name, type and preview. It returns whether
	 * config.xml was found and parsed, and here type gets no default.
	 */
	public final boolean loadInfo()
	{		
		boolean result = false;
		
		if ( zipPath != null )
		{
			loaded = false;
			ZipFile zFile = null;
			try{					
				zFile = new ZipFile(zipPath);
				ZipEntry zipEntry = zFile.getEntry("config.xml");
				if (null != zipEntry) {
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					InputStream inputStream = zFile.getInputStream(zipEntry);
					Document doc = builder.parse(inputStream);
					Element root = doc.getDocumentElement();
					templateId = Utils.getIntAttr(root, "id");
					fontName = Utils.getStringAttr(root, "font_name", "");
					type = Utils.getIntAttr(root, "type");
					preview = Utils.getStringAttr(root, "preview", "preview.png");
					
					result = true;
				}
				
			}
			catch (Exception e)
			{
				Log.e("loadTemplateInfos", e.getMessage());			
			}
			finally
			{
				Utils.closeQuietly(zFile);
			}
		}
		
		return result;
	}
	
	public final boolean isRemote()
	{
		return ((type & Template.Type.REMOTE) > 0);
	}
	
	public final List getFrames()
	{
		return frames;
	}

	public final void evictPreview() {
		BitmapCache.getInstance().evict( zipPath  + preview + templateId );
	}

	/**
	 * Recycles each frame's background bitmap and marks the template unparsed, so the next
	 * parseTemplate builds a new frame list.
	 */
	public final void recycleFrames() {
		if ( frames != null )
		{
			Iterator iter = frames.iterator();
			while ( iter.hasNext() )
			{
				FrameSpec fp = (FrameSpec)iter.next();
				if ( fp.background != null && !fp.background.isRecycled() ) 
				{
					fp.background.recycle();
				}
			}
		}
		
		loaded = false;
	}

	/**
	 * PRESET and USER are base types. REMOTE is a flag bit that setRemote combines with them.
	 */
	public class Type {
		public final static int PRESET = 0;
		public final static int USER = 1;
		public final static int REMOTE = 16;
	}	
}

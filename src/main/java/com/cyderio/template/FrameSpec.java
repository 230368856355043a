package com.cyderio.template;

import android.graphics.Bitmap;

/**
 * One frame of a template, read from a frame element of config.xml. Zero sizes and bounds take
 * the template's values.
 */
public class FrameSpec {
	public int width;
	public int height;
	public int fontSize;
	// type 0: the text is centred on (centerX, centerY)
	public int centerX;
	public int centerY;
	// type 1: the text is laid out in this box
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int color;
	public Bitmap background;
	public boolean visible;
	public boolean useFont;
	public String fontName;
}

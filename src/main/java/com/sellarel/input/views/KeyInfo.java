/*
 * Holds one key's code, label, drawables, float bounds and enabled, pressed and highlighted flags,
 * tied to the keyboard view that owns it.
 */
package com.sellarel.input.views;

import android.graphics.drawable.Drawable;

final class KeyInfo {
	int code;
	String label;
	Drawable background;
	Drawable icon;
	float left;
	float top;
	float width;
	float height;
	public boolean enabled;
	public boolean pressed;
	public boolean highlighted;
	final GtKeyboardView keyboard;

	public KeyInfo(GtKeyboardView keyboard) {
		this.keyboard = keyboard;
		highlighted = false;
	}

	/**
	 * Takes a width and height, not right and bottom edges.
	 */
	public final void setBounds(float left, float top, float width,
			float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
}

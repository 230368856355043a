/*
 * Caches a row's child views in its tag, avoiding repeated lookups.
 */
package com.cyderio.template;

import android.widget.CheckBox;
import android.widget.ImageView;

final class FontItemHolder {
	public ImageView thumbnail;
	public CheckBox checkBox;
}

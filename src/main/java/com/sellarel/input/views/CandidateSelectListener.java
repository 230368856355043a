/*
 * Callback receiving a chosen candidate word; the area, bar and table listeners implement it.
 */
package com.sellarel.input.views;

public abstract interface CandidateSelectListener {
	public abstract void onSelected(String word);
}

/*
 * Callback receiving the layout-changed flag and the four edge coordinates.
 */
package com.sellarel.input.views;

public abstract interface LayoutListener {
  public abstract void onLayout2(boolean changed, int left, int top, int right, int bottom);
}

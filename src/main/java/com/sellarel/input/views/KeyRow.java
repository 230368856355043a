/*
 * Holds one keyboard row's placement, key gap, margins and key width, with its keys kept in the
 * order addKey appends them.
 */
package com.sellarel.input.views;

import java.util.ArrayList;
import java.util.List;

final class KeyRow {
  float rowX;
  float keyGap;
  float leftMargin;
  float rightMargin;
  float keyWidth;
  float left;
  float top;
  float width;
  float height;
  List keys;
  final GtKeyboardView keyboard;

  public KeyRow(GtKeyboardView view){
    this.keyboard = view;
    this.rowX = 0.0F;
    this.keyGap = 0.0F;
    this.keys = new ArrayList();
  }

  public final void addKey(KeyInfo key){
    this.keys.add(key);
  }
}

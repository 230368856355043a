package com.sellarel.input.views;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of keys drawn over one background, positioned from 0,0.
 */
final class KeyGroup {
  float x;
  float y;
  List keys;
  Drawable background;
  final GtKeyboardView keyboard;

  public KeyGroup(GtKeyboardView view){
    this.keyboard = view;
    this.x = 0.0F;
    this.y = 0.0F;
    this.keys = new ArrayList();
  }
}

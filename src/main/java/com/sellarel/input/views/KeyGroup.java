package com.sellarel.input.views;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard read from latinKeyboard.ini: its rows, their height and gap, and the default key
 * background.
 */
final class KeyGroup {
  float rowHeight;
  float rowGap;
  List rows;
  Drawable defaultKeyBackground;
  final GtKeyboardView keyboard;

  public KeyGroup(GtKeyboardView view){
    this.keyboard = view;
    this.rowHeight = 0.0F;
    this.rowGap = 0.0F;
    this.rows = new ArrayList();
  }
}

/*
 * Reads the default display's metrics into public statics for size, density and keyboard row
 * heights, which InputSettings and other code read directly. getInstance measures only on its
 * first call; onConfigurationChanged re-measures when the orientation differs from the last
 * configuration it recorded, then records the new one. Portrait row heights are fixed fractions of
 * the screen height except the bottom row, which uses InputSettings.portraitRatio at measure time;
 * landscape uses fixed fractions only.
 */
package com.sellarel.input.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenInfo {
  private static ScreenInfo instance = null;
  /**
   * Starts with default values, so the first onConfigurationChanged with a set orientation counts
   * as a change and re-measures.
   */
  private Configuration lastConfiguration = new Configuration();
  private boolean initialized = false;
  
  private ScreenInfo () {
  }

  /**
   * @param dipValue A value in dip
   * @return The equivalent value in pixels
   */
  public static int dpToPx(float dipValue) {
    // Adds 0.5 before the cast to round to nearest, e.g. 3 dip at density 1.5 is 4.5 + 0.5 = 5 px.
    return (int)(dipValue * density + 0.5f);
  }
  
  public static ScreenInfo getInstance(Context context) {
    if ( null == instance ) {
      instance = new ScreenInfo();
      measureScreen(context);
    }
    
    return instance;
  }
  
  private static void measureScreen(Context context) {
    final WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    final DisplayMetrics metrics = new DisplayMetrics();
    Display display = windowManager.getDefaultDisplay();
    display.getMetrics(metrics);
    
    screenWidth = metrics.widthPixels;
    screenHeight = metrics.heightPixels;
    density = metrics.density;
    densityDpi = metrics.densityDpi;
    dotsPerInch = (metrics.xdpi + metrics.ydpi) / 2.0f;
    
    if (screenHeight > screenWidth) {
      // portrait mode
      symbolRowHeight = (int)(screenHeight * 0.099f);
      numberRowHeight = (int)(screenHeight * 0.075f);
      bottomRowHeight = (int)(screenHeight * InputSettings.portraitRatio);
      letterRowHeight = (int)(screenHeight * 0.278f);
      topRowHeight = (int)(screenHeight * 0.068f);
    } else {
      topRowHeight = (int)(screenHeight * 0.089f);
      symbolRowHeight = (int)(screenHeight * 0.127f);
      numberRowHeight = (int)(screenHeight * 0.127f);
      letterRowHeight = (int)(screenHeight * 0.365f);
      bottomRowHeight = (int)(screenHeight * 0.645f);
    }
  }
  
  public final void onConfigurationChanged(Configuration newConfig, Context context) {
    if (lastConfiguration.orientation != newConfig.orientation) {
      // re-measure the screen
      measureScreen(context);
    }
    
    lastConfiguration.updateFrom(newConfig);
  }

  /**
   * 1.0 until measured, so earlier dpToPx calls round the dip value unchanged.
   */
  public static float density = 1.0f;
  public static int densityDpi;
  public static float dotsPerInch;
  public static int screenHeight;
  public static int screenWidth;
  
  public static int symbolRowHeight;
  public static int numberRowHeight;
  public static int letterRowHeight;
  public static int bottomRowHeight;
  public static int topRowHeight;
}

/*
 * Keeps the input method's settings in public statics that other code reads directly, and keeps
 * them in step with the default SharedPreferences. The Context constructor sets everything up in
 * order: screen measurement, portrait ratio steps, stroke width in pixels, stored preferences,
 * then the stroke and glow paints and the fuzzy-pinyin bits. applyStrokeSettings rebuilds
 * strokePaint after stroke changes, and resetToDefaults writes fixed defaults to the statics and
 * to storage alike.
 */
package com.sellarel.input.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.preference.PreferenceManager;

import com.sellarel.input.theme.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class InputSettings {
  
  private Context context = null;
  /**
   * Five descending fractions of screen height from buildRatioList; index 2 is the default
   * wherever a ratio is needed.
   */
  private List ratioSteps;
  
  private InputSettings () {
  }

  // Reads every setting from the given preferences into the statics
  public final void loadSettings(SharedPreferences prefs) {
    // Only sensitivity and stroke width are written back here, so the first run stores their
    // computed defaults; commit writes synchronously before the other keys are read.
    final SharedPreferences.Editor editor = prefs.edit();

    // A missing key means nothing was saved yet: the dpi-based default replaces the initial 12 and
    // is stored.
    if (!prefs.contains("handwriting_sensitivity")) {
      handwritingSensitivity = defaultSensitivity();
      editor.putInt("handwriting_sensitivity", handwritingSensitivity);
    } else {
      handwritingSensitivity = prefs.getInt("handwriting_sensitivity", handwritingSensitivity);  
    }
    
    //custom stroke width
    if (!prefs.contains("handwriting_stroke_width")) {
      // Saves the already scaled strokeWidth, e.g. 6 on a density 2.0 screen is stored as 12
      // pixels; a stored width read below is taken as pixels and not scaled again.
      editor.putInt("handwriting_stroke_width", strokeWidth);      
    } else {
      strokeWidth = prefs.getInt("handwriting_stroke_width", strokeWidth);
    }
    editor.commit();
    
    //delay time 
    delayTime = prefs.getInt("handwriting_delay_time", delayTime);
    
    // custom stroke color 
    strokeColor = prefs.getString("handwriting_stroke_color", strokeColor);

    // custom stroke type
    strokeType = Integer.parseInt(prefs.getString("handwriting_stroke_type", Integer.toString(strokeType)));
    
    //pinyin setting
    pinyinSetting = prefs.getInt("pinyin_setting", pinyinSetting);
    
    //auto add space
    autoAddSpace = prefs.getBoolean("auto_add_space", autoAddSpace);
    
    //show key popup
    showKeyPopup = prefs.getBoolean("show_key_popup", showKeyPopup);
    
    //space commit associate 
    spaceCommitAssociate = prefs.getBoolean("space_commit_associate", spaceCommitAssociate);
    
    // nine pinyin handwriting permission
    ninePinyinHandwriting = prefs.getBoolean("nine_pinyin_enable_hw", ninePinyinHandwriting);
    
    // latin pinyin handwriting permission
    latinPinyinHandwriting = prefs.getBoolean("latin_pinyin_enable_hw", latinPinyinHandwriting);
    
    //update check interval
    updateCheckInterval = Integer.parseInt(prefs.getString("check_update_interval", Integer.toString(updateCheckInterval)));
    
    //keyboard change animation
    switchAnimation = prefs.getBoolean("switch_animation", switchAnimation);

    //press sound
    pressSound = prefs.getBoolean("press_sound", pressSound);
    
    //press vibrate
    pressVibrate = prefs.getBoolean("press_vibrate", pressVibrate);
    
    //gesture support
    gestureEnabled = prefs.getBoolean("gesture", gestureEnabled);
    
    //fuzzy setting
    fuzzySetting = prefs.getInt("pinyin_fuzzys_setting", fuzzySetting);
    
    //keyboard
    keyboardType = prefs.getInt("keyboard", keyboardType);
    
    //soft-keyboard ratio for portrait
    portraitRatio = prefs.getFloat("softkeyboard_portrait_ratio", portraitRatio);
    
    // show candidate or not
    showCandidateTable = prefs.getBoolean("is_show_candidate_table", showCandidateTable);
    
    // match coupled symbol
    matchCoupleSymbol = prefs.getBoolean("match_couple_symbol", matchCoupleSymbol);
    
    // intelligent english 
    intelligentEnglish = prefs.getBoolean("intelligent_english_input", intelligentEnglish);
    
    // show introduce or not
    showIntroduce = prefs.getBoolean("show_introduce", showIntroduce);
    
    // last sync hot list 
    lastSyncHotTime = prefs.getInt("last_sync_hot_time", lastSyncHotTime);

    // physical keyboard candidate bar enabled or not
    enablePhysicalCandidateBar = prefs.getBoolean("enable_physical_candidate_bar", enablePhysicalCandidateBar);
  }

  /**
   * Screen measurement comes first because the ratio steps, the stroke width and the glow width
   * all read ScreenInfo's statics.
   */
  private InputSettings (Context context) {
    ScreenInfo.getInstance(context);
    this.context = context;
    buildRatioList();
    
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    
    //set to pixels 
    strokeWidth *= ScreenInfo.density;
    
    //set portrait ratio to default
    if (0 == portraitRatio) {
      // portraitRatio starts at 0, so the middle step is taken, e.g. 0.48 − 2 × 0.03 = 0.42 at 320
      // dpi; a stored ratio then overrides it in loadSettings.
      portraitRatio = (Float)ratioSteps.get(2);
    } 

    loadSettings(prefs);

    blurFilter = new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.NORMAL);
    embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
    
    //stroke paints
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    
    // Wider companion paint, 12 dp turned into pixels, blurred, fully opaque and given a random
    // neon color; stroke type 2 later replaces that color with strokeColor.
    glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG); 
    glowPaint.setStyle(Paint.Style.STROKE);
    glowPaint.setStrokeJoin(Paint.Join.ROUND);
    glowPaint.setStrokeCap(Paint.Cap.ROUND);
    glowPaint.setStrokeWidth(12.0f * ScreenInfo.density);
    glowPaint.setAlpha(255);
    glowPaint.setMaskFilter(blurFilter);
    
    glowPaint.setColor(Utils.getRandomNeonColor(this.context));
    
    applyStrokeSettings();
    
    //fuzzy flags
    this.fuzzyFlags.put("fuzzy_z_zh", 1 << 8);
    // fuzzyFlags is static, so each constructed instance rewrites the same entries; this first
    // group of pairs takes bits 8 to 14 and the second group bits 0 to 4, so no two pairs share a
    // bit.
    this.fuzzyFlags.put("fuzzy_c_ch", 1 << 9);
    this.fuzzyFlags.put("fuzzy_s_sh", 1 << 10);
    this.fuzzyFlags.put("fuzzy_h_f", 1 << 11);
    this.fuzzyFlags.put("fuzzy_n_l", 1 << 12);
    this.fuzzyFlags.put("fuzzy_k_g", 1 << 13);
    this.fuzzyFlags.put("fuzzy_l_r", 1 << 14);

    this.fuzzyFlags.put("fuzzy_an_ang", 1 << 0);
    this.fuzzyFlags.put("fuzzy_en_eng", 1 << 1);
    this.fuzzyFlags.put("fuzzy_in_ing", 1 << 2);
    this.fuzzyFlags.put("fuzzy_ian_iang", 1 << 3);
    this.fuzzyFlags.put("fuzzy_uan_uang", 1 << 4);
    // 1799 = 1024 + 512 + 256 + 4 + 2 + 1, the union of the z/zh, c/ch, s/sh, an/ang, en/eng and
    // in/ing bits.
    this.fuzzyFlags.put("use_fuzzy", 1799 ); // 11100000111 in binary
    
    // higher lookup limit on high-dpi screens
    if (ScreenInfo.dotsPerInch > 300) {
      // Raised from the initial 8000 only when the mean of the x and y dpi exceeds 300.
      lookupLimit = 25000;
    }
  }

  /**
   * Shares one slot with the Context overload: if this runs first it stores a context-less
   * instance, which later getInstance(Context) calls return unchanged.
   */
  public static InputSettings getInstance () {
    if (null == instance) {
      instance = new InputSettings();
    }
    return instance;
  }

  public static InputSettings getInstance (Context context) {
    if (null == instance) {
      instance = new InputSettings(context);
    }
    return instance;
  }

  /**
   * Rebuilds strokePaint from strokeColor, strokeWidth and strokeType, so it needs the paints from
   * the Context constructor and a parseable color string, else Color.parseColor throws; base
   * color, width and alpha 236 are set first and the cases override parts.
   */
  public static void applyStrokeSettings() {
    strokePaint.setColor(Color.parseColor(strokeColor));
    strokePaint.setStrokeWidth(strokeWidth);
    strokePaint.setAlpha(236);
    switch (strokeType) {
      // Type 0 clears any earlier filter and type 1 embosses; both keep the user's color and
      // width.
      case 0:
        strokePaint.setMaskFilter(null);
        strokePaint.setColor(Color.parseColor(strokeColor));
        break;
      case 1:
        strokePaint.setMaskFilter(embossFilter);
        strokePaint.setColor(Color.parseColor(strokeColor));
        break;
      // No break: type 2 tints the glow with strokeColor and then runs type 3's steps, a
      // filter-free 2 dp stroke in a fixed color at full opacity.
      case 2:
        glowPaint.setColor(Color.parseColor(strokeColor));
      case 3:
        strokePaint.setMaskFilter(null);
        strokePaint.setStrokeWidth(2 * ScreenInfo.density);
        strokePaint.setColor(Color.parseColor("#F0FFFF36"));
        strokePaint.setAlpha(255);
        break;
      default:
        break;
    }
  }
  
  // The views draw with strokePaint and glowPaint themselves, which applyStrokeSettings has
  // already changed in place, so no paint is left to update.
  public static void updateStrokePaint() {
  }

  /**
   * Blanks rather than nulls the credentials, which syncUserPhrases reads as signed out because it
   * checks their lengths.
   */
  public static void clearCredentials() {
    userName = "";
    password = "";
  }

  public static boolean usesAlternateStroke() {
    return (2 == strokeType || 3 == strokeType);
  }
  
  // gets a simple/naive default sensitivity based on screen dpi
  private static int defaultSensitivity() {
    // Buckets densityDpi: 320 and up gives 30, 240 to 319 gives 28, 160 to 239 gives 25, 120 to
    // 159 gives 22, lower gives 20; e.g. 213 dpi gets 25.
    final int dpi = ScreenInfo.densityDpi;

    return (dpi >= 320) ? 30
            : (dpi < 320 && dpi >= 240) ? 28
            : (dpi < 240 && dpi >= 160) ? 25
            : (dpi < 160 && dpi >= 120) ? 22
            : 20;
  }
  
  // create a list of portrait ratio steps
  private void buildRatioList() {
    // Base fraction is 0.48 at 240 dpi and up, 0.51 from 160 to 239 and 0.54 below 160, so lower
    // densities get larger fractions.
    final int dpi = ScreenInfo.densityDpi;
    float baseSize = 0.48f;

    if (dpi < 240 && dpi >= 160) {
      baseSize = 0.51f;
    } else if (dpi < 160) {
      baseSize = 0.54f;
    }
    
    this.ratioSteps = new ArrayList<Float>();
    
    // Each step is 0.03 below the last, e.g. at 160 dpi about 0.51, 0.48, 0.45, 0.42, 0.39 after
    // float rounding.
    for (int i = 0; i < 5; i++) {
      this.ratioSteps.add(baseSize - (i * 0.03f));
    }
  }

  /**
   * An index outside 0 to 4 falls back to step 2. The ratio is saved and, only while the screen is
   * taller than wide, applied to ScreenInfo.bottomRowHeight at once, e.g. 0.42 × 1920 gives 806
   * px.
   */
  public final void setPortraitRatioIndex(int index) {
    if (null != context) {
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      final SharedPreferences.Editor editor = prefs.edit();
      final float ratio = (index >= 0 && index < this.ratioSteps.size()) ? 
                                                (Float)this.ratioSteps.get(index) : (Float)this.ratioSteps.get(2);
      portraitRatio = ratio;
      editor.putFloat("softkeyboard_portrait_ratio", ratio);
      editor.commit();
      
      if (ScreenInfo.screenHeight > ScreenInfo.screenWidth) {
        ScreenInfo.bottomRowHeight = (int) (ratio * ScreenInfo.screenHeight);
      }
    }
  }
  
  /**
   * indexOf compares boxed Floats by equals, so it returns −1 when the saved ratio matches no
   * current step exactly, such as one saved under a different dpi base.
   */
  public final int getPortraitRatioIndex() {
    return this.ratioSteps.indexOf(portraitRatio);
  }
  
  /**
   * Null prefs does nothing. Each default goes into its static and one editor, all committed
   * together, then the paint is rebuilt; lastSyncHotTime and enablePhysicalCandidateBar keep their
   * values, and ratioSteps must exist.
   */
  public final void resetToDefaults(SharedPreferences prefs) {
    if (null != prefs) {
      SharedPreferences.Editor editor = prefs.edit();
      
      handwritingSensitivity = defaultSensitivity();
      editor.putInt("handwriting_sensitivity", handwritingSensitivity);
      
      strokeWidth = (int) (6 * ScreenInfo.density);
      editor.putInt("handwriting_stroke_width", strokeWidth);
      
      strokeColor = "#F00000FF";
      editor.putString("handwriting_stroke_color", strokeColor);
      
      strokeType = 0;
      // Type and update interval are saved as strings because loadSettings reads them with
      // getString and Integer.parseInt.
      editor.putString("handwriting_stroke_type", Integer.toString(strokeType));
      
      delayTime = 500;
      editor.putInt("handwriting_delay_time", delayTime);
      
      pinyinSetting = 3;
      editor.putInt("pinyin_setting", pinyinSetting);

      autoAddSpace = false;
      editor.putBoolean("auto_add_space", autoAddSpace);
      
      showKeyPopup = true;
      editor.putBoolean("show_key_popup", showKeyPopup);

      spaceCommitAssociate = false;
      editor.putBoolean("space_commit_associate", spaceCommitAssociate);
      
      ninePinyinHandwriting = true;
      editor.putBoolean("nine_pinyin_enable_hw", ninePinyinHandwriting);

      latinPinyinHandwriting = true;
      editor.putBoolean("latin_pinyin_enable_hw", latinPinyinHandwriting);
      
      updateCheckInterval = 1;
      editor.putString("check_update_interval", Integer.toString(updateCheckInterval));
      
      switchAnimation = false;
      editor.putBoolean("switch_animation", switchAnimation);
      
      pressSound = false;
      editor.putBoolean("press_sound", pressSound);

      pressVibrate = false;
      editor.putBoolean("press_vibrate",  pressVibrate);
      
      gestureEnabled = false;
      editor.putBoolean("gesture",  gestureEnabled);

      fuzzySetting = 0;
      editor.putInt("pinyin_fuzzys_setting", fuzzySetting);

      keyboardType = 0;
      editor.putInt("keyboard", keyboardType);
      
      portraitRatio = (Float)this.ratioSteps.get(2);
      editor.putFloat("softkeyboard_portrait_ratio", portraitRatio);
      
      showCandidateTable = true;
      editor.putBoolean("is_show_candidate_table",  showCandidateTable);
      
      matchCoupleSymbol = true;
      editor.putBoolean("match_couple_symbol",  matchCoupleSymbol);
      
      intelligentEnglish = false;
      editor.putBoolean("intelligent_english_input",  intelligentEnglish);
      
      showIntroduce = true;
      editor.putBoolean("show_introduce", showIntroduce);
      
      editor.commit();
      
      applyStrokeSettings();
    }
  }

  // get soft-keyboard size 
  public final int[] getSoftKeyboardSize() {
    // Width is the shorter screen side and height the longer side times the middle ratio step, not
    // the chosen ratio, e.g. 1080 × 1920 at 0.42 gives {1080, 806}.
    final int width = (ScreenInfo.screenHeight > ScreenInfo.screenWidth) ?
        ScreenInfo.screenWidth : ScreenInfo.screenHeight;
    
    final float base = (ScreenInfo.screenHeight > ScreenInfo.screenWidth) ?
        ScreenInfo.screenHeight : ScreenInfo.screenWidth;
    
    final int height = (int)(base * (Float)ratioSteps.get(2));
    
    return new int[]{ width, height };
  }

  public static int handwritingSensitivity = 12;
  public static int lookupLimit = 8000;
  /**
   * Multiplied by density in the Context constructor, after which it holds pixels.
   */
  public static int strokeWidth = 6;
  public static String strokeColor = "#F00000FF";
  public static int strokeType = 0;
  public static int updateCheckInterval = 1;
  public static int delayTime = 500;
  public static int fuzzySetting = 0;
  public static final Map<String, Integer> fuzzyFlags = new HashMap<String, Integer>();
  public static int pinyinSetting = 3;
  public static boolean autoAddSpace = false;
  public static boolean showKeyPopup = true;
  public static boolean ninePinyinHandwriting = true;
  public static boolean latinPinyinHandwriting = true;
  public static boolean spaceCommitAssociate = false;
  public static boolean switchAnimation = false;
  public static boolean pressSound = false;
  public static boolean pressVibrate = false;
  public static int keyboardType = 1;
  public static boolean gestureEnabled = false;

  public static Paint strokePaint;
  public static Paint glowPaint;
  
  public static float portraitRatio = 0.0f;
  public static boolean showCandidateTable = true;
  public static boolean matchCoupleSymbol = true;
  public static boolean intelligentEnglish = false;
  
  public static MaskFilter blurFilter;
  public static MaskFilter embossFilter;
  /**
   * Empty strings mean no account; syncUserPhrases skips the network while either is empty.
   */
  public static String userName = "";
  public static String password = "";
  public static boolean showIntroduce = true;
  public static int lastSyncHotTime = 0;  // in second of timestamp
  public static boolean enablePhysicalCandidateBar = false;
  private static InputSettings instance = null;
}

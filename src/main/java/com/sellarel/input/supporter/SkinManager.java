/*
 * Installs and applies keyboard skins kept in the app's files/skin folder. installSkin replaces
 * that folder with a copy of an asset or disk skin. loadSkin then resets defaults and reads the
 * folder's .ini settings, or only a bg.jpg, filling shared static style values, the background and
 * a BitmapCache keyed by drawable resource ids. The drawable getters check that cache first and
 * otherwise fall back to bundled images chosen by keyStyle. Callers run installSkin, then
 * loadSkin, then refreshKeyboard.
 */
package com.sellarel.input.supporter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.theme.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class SkinManager {
	private static SkinManager instance = null;
	public static int keyboardBackgroundColor = Color.parseColor("#FFE7EFF1");
	public static int defaultTextColor = Color.parseColor("#FF202020");
	public static int keyTextColor = Color.WHITE;
	public static int keyTextSize = 19;
	public static int hintTextSize = 12;
	public static int longClickTextColor = Color.GRAY;
	public static boolean textEdge = false;
	public static boolean candidateTextHighlight = false;
	public static int textHighlightColor = Color.RED;
	private Drawable background = null;
	private String skinId = "";
	/**
	 * A value of 1 picks the btn_normal family of bundled key images when no skin bitmap is
	 * cached, and 0 picks btn_white, btn_blue and btn_press. It becomes 0 when no skin folder
	 * exists, or through key_style in the ini.
	 */
	private int keyStyle = 1;
	private Context context;

	private SkinManager(Context context) {
		this.context = context;
		loadSkin();
	}

	private Bitmap loadAndCacheBitmap(int resId, String fileName) {
		// Decodes the named skin image, looking in the density folder and then hdpi, and caches it
		// under the resource id as a string, which is the key the drawable getters look up. A
		// missing or undecodable file gives null and caches nothing.
		Bitmap bitmap = BitmapFactory.decodeFile(
				getSkinFile(context.getFilesDir(), fileName).getPath());
		if (bitmap != null) {
			BitmapCache.getInstance().put(String.valueOf(resId),
					bitmap);
		}
		return bitmap;
	}

	private Drawable createDrawable(Bitmap bitmap) {
		Drawable drawable = null;
		// Bitmaps carrying a nine-patch chunk become stretchable NinePatchDrawables with zero
		// padding; any other bitmap becomes a plain BitmapDrawable.
		byte[] chunk = bitmap.getNinePatchChunk();
		if (NinePatch.isNinePatchChunk(chunk))
			drawable = new NinePatchDrawable(context.getResources(),
					bitmap, chunk, new Rect(), null);
		else
			drawable = new BitmapDrawable(context.getResources(),
					bitmap);
		return drawable;
	}

	public static SkinManager getInstance(Context context) {
		if (instance == null)
			instance = new SkinManager(context);
		return instance;
	}

	// Looks in the folder for the screen density first, then falls back to hdpi.
	private static File getSkinFile(File baseDir, String fileName) {
		// On an mdpi screen, for example, logo.png is sought at files/skin/mdpi/logo.png and, if
		// absent, at files/skin/hdpi/logo.png. The hdpi path is returned even when that file is
		// missing too.
		String dpiFolder = getDpiFolder();
		File file = new File(baseDir, "skin" + File.separator + dpiFolder
				+ File.separator + fileName);
		if (!file.exists()) {
			file = new File(baseDir, "skin" + File.separator
					+ "hdpi" + File.separator + fileName);
		}
		return file;
	}

	private void loadIniFile(File iniFile) {
		// Clears values from any earlier skin, so keys absent from this file fall back to their
		// defaults.
		resetDefaults();
		try (BufferedReader reader = new BufferedReader(
				new FileReader(iniFile))) {
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					return;
				}
				String trimmed = line.trim();
				if (trimmed.length() != 0) {
					// Each non-blank line is read as key=value: the key is the text before the
					// first '=', the value is the rest, trimmed. So 'key_style=0' gives key
					// 'key_style' and value '0'. Keys are compared ignoring case, except
					// candidate_text_highlight.
					String value = getValue(trimmed);
					String key = trimmed.substring(0, trimmed.indexOf("="));
					if (key.equalsIgnoreCase("keyboard_background")) {
						// A value starting with '#' is a colour such as #FF000000, and an
						// unparsable colour leaves the background as reset. Any other value names
						// an image in the skin folder.
						if (value.startsWith("#")) {
							try {
								background = new ColorDrawable(
										Color.parseColor(value));
							} catch (IllegalArgumentException e) {

							}
						} else {
							File file = getSkinFile(context.getFilesDir(),
									value);
							FileInputStream fileInputStream = new FileInputStream(
									file);
							background = new BitmapDrawable(
									context.getResources(), fileInputStream);
							fileInputStream.close();
						}
					} else {
						if (key.equalsIgnoreCase("skin_id"))
							skinId = getValue(trimmed);
						else if (key.equalsIgnoreCase("key_style"))
							try {
								keyStyle = Integer.parseInt(value);
							} catch (NumberFormatException e) {

							}
						else if (key.equalsIgnoreCase("text_edge"))
							try {
								// A number that fails to parse leaves the reset default in place.
								// For the two flags, any value above zero turns the flag on, so
								// '2' gives true and '0' false.
								textEdge = Integer.parseInt(value) > 0;
							} catch (NumberFormatException e) {

							}
						else if (key.equals("candidate_text_highlight"))
							try {
								candidateTextHighlight = Integer.parseInt(value) > 0;
							} catch (NumberFormatException e) {

							}
						else if (key.equalsIgnoreCase("normal_key")) {
							Bitmap normalKeyBitmap = loadAndCacheBitmap(
									R.drawable.btn_white, value);
							// the normal key image is also used for function keys
							if (normalKeyBitmap != null)
								BitmapCache.getInstance().put(
										String.valueOf(R.drawable.btn_blue),
										normalKeyBitmap);
						} else if (key.equalsIgnoreCase("text_hightlight_color"))
							try {
								textHighlightColor = Color.parseColor(value);
							} catch (IllegalArgumentException e) {

							}
						else if (key.equalsIgnoreCase("function_key"))
							loadAndCacheBitmap(R.drawable.btn_blue, value);
						else if (key.equalsIgnoreCase("pressed_key"))
							loadAndCacheBitmap(R.drawable.btn_press, value);
						else if (key.equalsIgnoreCase("candidate_background"))
							loadAndCacheBitmap(R.drawable.bg_candidate, value);
						else if (key.equalsIgnoreCase("candidate_highlight"))
							loadAndCacheBitmap(R.drawable.bg_cand_select, value);
						else if (key.equalsIgnoreCase("long_click_text_color"))
							try {
								longClickTextColor = Color.parseColor(value);
							} catch (IllegalArgumentException e) {

							}
					}
				}
			}
		} catch (IOException e) {
			// Reading stops at the first I/O failure, and settings applied before it stay in
			// effect.
			Log.e("IO exception", e.getMessage());
		}
	}

	public static String getValue(String line) {
		return line.substring(1 + line.indexOf("="),
				line.length()).trim();
	}

	public static void refreshKeyboard() {
		InputViewManager.getInstance().refreshInputView();
	}

	public static String getDpiFolder() {
		// Maps the screen density to a folder name. Densities other than low, medium, high and
		// extra-high use hdpi, so an xxhdpi screen reads from hdpi.
		String folder = "hdpi";
		switch (ScreenInfo.densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			folder = "mdpi";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			folder = "hdpi";
			break;
		case DisplayMetrics.DENSITY_LOW:
			folder = "ldpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			folder = "xhdpi";
		default:
			break;
		}
		return folder;
	}

	public static File getCustomSkinDir() {
		// A custom skin folder on external storage, created on demand; it is returned even if
		// creation fails.
		File dir = new File(Environment.getExternalStorageDirectory(),
				"ExampleIme/skin/custom_skin");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static boolean hasCustomBackground() {
		// True when a custom bg.jpg exists in this screen's density folder; there is no hdpi
		// fallback here.
		return new File(getCustomSkinDir(),
				getDpiFolder() + File.separator + "bg.jpg")
				.exists();
	}

	public static File getTmpSkinDir() {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"ExampleIme/tmp/skin");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static void clearTmpSkin() {
		File file = new File(Environment.getExternalStorageDirectory(),
				"ExampleIme/tmp/skin");
		Utils.deleteRecursively(file);
	}

	public static Uri getBackgroundUri() {
		// Creates the density folder and an empty bg.jpg when they are missing, so the URI names
		// an existing file. A failed creation is ignored and the URI is still returned.
		File file = new File(getCustomSkinDir(), getDpiFolder());
		if (!file.exists()) {
			file.mkdirs();
		}
		File imageFile = new File(file, "bg.jpg");
		if (!imageFile.exists())
			try {
				imageFile.createNewFile();
			} catch (IOException e) {
			}
		return Uri.fromFile(imageFile);
	}

	private void resetDefaults() {
		// Evicting these five skin bitmaps makes the key and candidate getters fall back to
		// bundled resources until a skin caches new ones.
		BitmapCache cache = BitmapCache.getInstance();
		cache.evict(String.valueOf(R.drawable.btn_white));
		cache.evict(String.valueOf(R.drawable.btn_blue));
		cache.evict(String.valueOf(R.drawable.btn_press));
		cache.evict(String.valueOf(R.drawable.bg_candidate));
		cache.evict(String.valueOf(R.drawable.bg_cand_select));
		keyStyle = 1;
		textEdge = false;
		candidateTextHighlight = false;
		background = null;
		skinId = "";
		defaultTextColor = Color.parseColor("#ff202020");
		textHighlightColor = Color.RED;
		keyTextColor = Color.WHITE;
		longClickTextColor = Color.GRAY;
	}

	public final Drawable getDefaultBackground() {
		if (background == null)
			background = new ColorDrawable(keyboardBackgroundColor);
		return background;
	}

	public final Drawable getSkinDrawable(int resId) {
		// Uses the same cache-first lookup as the key getters, but for any drawable id: a skin
		// bitmap cached under that id wins over the bundled resource.
		String key = String.valueOf(resId);
		Bitmap bitmap = BitmapCache.getInstance().get(key);
		Drawable drawable = null;
		if (bitmap != null) {
			drawable = createDrawable(bitmap);
		} else {
			drawable = context.getResources().getDrawable(resId);
		}
		return drawable;
	}

	public final void installSkin(String skinPath) {
		// The previous skin folder is removed before copying, so none of its files survive. Paths
		// containing inner_skin are asset folders, as listInnerSkins returns them; other paths are
		// disk directories, and a copy failure there is ignored.
		File oldSkinDir = new File(context.getFilesDir(), "skin");
		Utils.deleteRecursively(oldSkinDir);
		File skinDir = new File(context.getFilesDir(), "skin");
		if (!skinDir.exists()) {
			skinDir.mkdir();
		}
		if (skinPath.contains("inner_skin")) {
			Utils.copyAssetDir(context.getAssets(), skinPath, skinDir);
		} else {
			try {
				Utils.copyDirectory(skinPath, skinDir.getPath());
			} catch (IOException e) {
			}
		}
	}

	public final Drawable getKeyDrawable() {
		// Takes the cached skin image first, otherwise btn_white when keyStyle is 0 and btn_normal
		// otherwise. The blue and pressed getters below follow the same pattern with their own
		// images.
		Drawable drawable = null;
		String key = String.valueOf(R.drawable.btn_white);
		Bitmap bitmap = BitmapCache.getInstance().get(key);
		if (bitmap != null) {
			drawable = createDrawable(bitmap);
		} else {
			Resources resources = context.getResources();
			if (keyStyle == 0) {
				drawable = resources.getDrawable(R.drawable.btn_white);
			} else {
				drawable = resources.getDrawable(R.drawable.btn_normal);
			}
		}
		return drawable;
	}

	public final Drawable getBlueKeyDrawable() {
		Drawable drawable = null;
		String key = String.valueOf(R.drawable.btn_blue);
		Bitmap bitmap = BitmapCache.getInstance().get(key);
		if (bitmap != null)
			drawable = createDrawable(bitmap);
		else {
			Resources res = context.getResources();
			drawable = (keyStyle == 0 ? res.getDrawable(R.drawable.btn_blue) : res
					.getDrawable(R.drawable.btn_normal));
		}
		return drawable;
	}

	public final Drawable getPressedKeyDrawable() {
		Drawable drawable = null;
		String key = String.valueOf(R.drawable.btn_press);
		Bitmap bitmap = BitmapCache.getInstance().get(key);
		if (bitmap != null)
			drawable = createDrawable(bitmap);
		else {
			Resources res = context.getResources();
			drawable = (keyStyle == 0 ? res.getDrawable(R.drawable.btn_press)
					: res.getDrawable(R.drawable.btn_normal_press));
		}
		return drawable;
	}

	public final String getSkinId() {
		return skinId;
	}

	public final void loadSkin() {
		resetDefaults();
		File skinDir = new File(context.getFilesDir(), "skin");
		if (skinDir.exists()) {
			boolean iniFound = false;
			File[] files = skinDir.listFiles();
			// Only the first .ini file in listing order is applied. That order is not defined, so
			// with several .ini files, which one applies is not fixed.
			for (File file : files) {
				if (file.isFile()) {
					String name = file.getName();
					if (name.endsWith(".ini")) {
						loadIniFile(file);
						iniFound = true;
						break;
					}
				}

			}
			// no .ini file: use only a background image
			if (iniFound == false) {
				// Without an .ini, the skin is only a background: bg.jpg from the density folder,
				// with no hdpi fallback. If that file is missing, the plain colour background is
				// used, and skinId becomes custom_skin either way.
				try {
					File bgFile = new File(context.getFilesDir(),
							"skin" + File.separator + getDpiFolder()
									+ File.separator + "bg.jpg");
					FileInputStream stream = new FileInputStream(
							bgFile);
					background = new BitmapDrawable(
							context.getResources(), stream);
					stream.close();
				} catch (FileNotFoundException e) {
					background = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
				skinId = "custom_skin";
			}
			return;
		} else {
			keyStyle = 0;
		}
	}

	public final String[] listInnerSkins() {
		// Returns asset paths of the form inner_skin/<name>, which installSkin treats as assets,
		// or null if the asset listing fails.
		String[] names = null;
		try {
			names = context.getAssets().list("inner_skin");
			for (int i = 0; i < names.length; i++) {
				names[i] = "inner_skin" + File.separator + names[i];
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return names;
	}
}

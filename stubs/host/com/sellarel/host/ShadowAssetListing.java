/*
 * Host fix, no outside code: under Robolectric AssetManager.list(dir) gives the paths below dir at
 * every depth ("a/x.txt"); Android gives the direct children ("a"). Keeps each first segment once.
 */
package com.sellarel.host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetListing extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
		if (all == null) return null;
		Set<String> names = new LinkedHashSet<>();
		for (String p : all) {
			String name = p.indexOf('/') < 0 ? p : p.substring(0, p.indexOf('/'));
			if (!name.isEmpty()) names.add(name);
		}
		return names.toArray(new String[0]);
	}
}

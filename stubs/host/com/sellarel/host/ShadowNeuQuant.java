/*
 * Stands in for the native colour quantizer (library gif.android) behind
 * com.sellarel.utils.gif.NeuQuant. The picture is read as packed r,g,b bytes. The colour map (r,g,b
 * bytes, at most 256 entries) holds every colour of the picture when it has no more than 256;
 * otherwise the 256 most frequent colours cut to 5 bits a channel, each the mean of its pixels.
 * mapColor gives the index of the nearest entry.
 */
package com.sellarel.host;

import com.sellarel.utils.gif.NeuQuant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(NeuQuant.class)
public class ShadowNeuQuant {
	private static final Map<Integer, Quantizer> live = new HashMap<>();
	private static int lastHandle;

	private static final class Quantizer {
		int[] colors;
		final Map<Integer, Integer> index = new HashMap<>();
	}

	@Implementation
	protected int nativeCreate(byte[] pic, int len) {
		Map<Integer, long[]> exact = new HashMap<>();
		for (int i = 0; i + 2 < len; i += 3)
			add(exact, rgb(pic[i], pic[i + 1], pic[i + 2]), rgb(pic[i], pic[i + 1], pic[i + 2]), 1);
		Map<Integer, long[]> groups = exact;
		if (exact.size() > 256) {
			groups = new HashMap<>();
			for (Map.Entry<Integer, long[]> e : exact.entrySet())
				add(groups, e.getKey() & 0xf8f8f8, e.getKey(), e.getValue()[0]);
		}
		List<long[]> sums = new ArrayList<>(groups.values());
		sums.sort((a, b) -> Long.compare(b[0], a[0]));
		Quantizer q = new Quantizer();
		q.colors = new int[Math.min(256, sums.size())];
		for (int i = 0; i < q.colors.length; i++) {
			long[] s = sums.get(i);
			q.colors[i] = (int) ((s[1] / s[0]) << 16 | (s[2] / s[0]) << 8 | s[3] / s[0]);
		}
		synchronized (live) {
			live.put(++lastHandle, q);
			return lastHandle;
		}
	}

	@Implementation
	protected byte[] nativeGetColorMap(int nq) {
		int[] colors = get(nq).colors;
		byte[] map = new byte[colors.length * 3];
		for (int i = 0; i < colors.length; i++) {
			map[3 * i] = (byte) (colors[i] >> 16);
			map[3 * i + 1] = (byte) (colors[i] >> 8);
			map[3 * i + 2] = (byte) colors[i];
		}
		return map;
	}

	@Implementation
	protected int nativeMapColor(int nq, int r, int g, int b) {
		Quantizer q = get(nq);
		Integer known = q.index.get(r << 16 | g << 8 | b);
		if (known != null)
			return known;
		int best = 0;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < q.colors.length; i++) {
			int dr = (q.colors[i] >> 16 & 0xff) - r, dg = (q.colors[i] >> 8 & 0xff) - g, db = (q.colors[i] & 0xff) - b;
			long distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		q.index.put(r << 16 | g << 8 | b, best);
		return best;
	}

	@Implementation
	protected void nativeDelete(int nq) {
		synchronized (live) {
			live.remove(nq);
		}
	}

	private static Quantizer get(int nq) {
		synchronized (live) {
			return live.get(nq);
		}
	}

	private static int rgb(byte r, byte g, byte b) {
		return (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
	}

	// Adds n pixels of the colour to the group under key: {pixels, red sum, green sum, blue sum}.
	private static void add(Map<Integer, long[]> groups, int key, int color, long n) {
		long[] s = groups.computeIfAbsent(key, k -> new long[4]);
		s[0] += n;
		s[1] += (color >> 16 & 0xff) * n;
		s[2] += (color >> 8 & 0xff) * n;
		s[3] += (color & 0xff) * n;
	}
}

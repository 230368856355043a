/*
 * Stands in for the native handwriting recognizer (library JNI_HWReng) behind
 * com.sellarel.input.engine.HWReng. Each stroke of the glyph (ended where fArray is 1) is read
 * as one of the five stroke kinds by its shape (1 heng, 2 shu, 3 pie, 4 dian, 5 zhe); characters
 * are the word list's ones whose stroke order is nearest (engine-words.txt, read by
 * ShadowSellarelJni, whose candidates and phrases it narrows through the handles it is given).
 */
package com.sellarel.host;

import com.sellarel.input.engine.HWReng;
import com.sellarel.input.engine.HW_Glyph;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(HWReng.class)
public class ShadowHWReng {
	@RealObject HWReng real;
	int maxCand = 10, rectCount, phraseBase;
	final int[][] rects = new int[2][4];

	@Implementation
	protected boolean CreateLibrary() {
		ShadowSellarelJni.load();
		return true;
	}

	@Implementation
	protected void DeleteLibrary() {
		rectCount = 0;
	}

	@Implementation
	protected boolean SetCharset(int charset) {
		return true;
	}

	@Implementation
	protected boolean SetMaxCandidate(int maxCand) {
		this.maxCand = maxCand;
		return maxCand > 0;
	}

	@Implementation
	protected boolean SetRect(int index, int left, int top, int right, int bottom) {
		if (index < 0 || index > 1) return false;
		rects[index] = new int[] {left, top, right, bottom};
		return true;
	}

	@Implementation
	protected boolean SetRectCount(int count) {
		rectCount = count;
		return count >= 0 && count <= 2;
	}

	@Implementation
	protected int CreatePhraseLibrary(int base, int size) {
		return 0;
	}

	@Implementation
	protected void DeletePhraseLibrary() {
		phraseBase = 0;
	}

	/** base and size come from the pinyin engine's GetPhrase(0) and m_phraseLen. */
	@Implementation
	protected boolean SetPhrases(int base, int size) {
		phraseBase = base;
		return size > 0 && ShadowSellarelJni.engine(base) != null;
	}

	/** Narrows the pinyin engine's candidate list, whose handle (m_candAddr) comes first. */
	@Implementation
	protected String Recognise(int candidateAddress, boolean cleanCache) {
		ShadowSellarelJni engine = ShadowSellarelJni.engine(candidateAddress);
		String drawn = code(strokes());
		List<String> out = new ArrayList<>();
		if (engine == null || drawn.isEmpty()) return "";
		for (String c : engine.lastList) if (ShadowSellarelJni.strokeDistance(drawn, c) >= 0) out.add(c);
		out.sort((a, b) -> ShadowSellarelJni.strokeDistance(drawn, a) - ShadowSellarelJni.strokeDistance(drawn, b));
		return String.join(" ", out);
	}

	@Implementation
	protected String RecogniseWord(boolean recogniseGesture) {
		return String.join(" ", characters(strokes(), maxCand));
	}

	/** Phrases of the engine's list; with two rectangles the first character is drawn in the first,
	 * the second in the other; a code point given fixes the first and the strokes give the second. */
	@Implementation
	protected String RecognisePhrase(int codePoint) {
		ShadowSellarelJni engine = ShadowSellarelJni.engine(phraseBase);
		List<int[]> all = strokes(), first = new ArrayList<>(), second = new ArrayList<>();
		if (engine == null) return "";
		for (int[] s : all) {
			int cx = 0;
			for (int i = 0; i < s.length; i += 2) cx += s[i];
			(rectCount >= 2 && cx * 2 / s.length >= rects[1][0] ? second : first).add(s);
		}
		List<String> one = codePoint > 0 ? List.of(new String(Character.toChars(codePoint))) : characters(first, 10);
		List<String> two = codePoint > 0 ? characters(all, 10) : characters(second, 10);
		if (codePoint <= 0 && rectCount < 2) two = null;
		List<String> out = new ArrayList<>();
		List<Integer> score = new ArrayList<>();
		for (String p : engine.phrases()) {
			int i = one.indexOf(p.substring(0, p.offsetByCodePoints(0, 1)));
			String rest = p.substring(p.offsetByCodePoints(0, 1));
			int j = two == null || two.isEmpty() ? 0 : two.indexOf(rest.substring(0, rest.offsetByCodePoints(0, 1)));
			if (i < 0 || j < 0) continue;
			int k = 0;
			while (k < score.size() && score.get(k) <= i + j) k++;
			out.add(k, p);
			score.add(k, i + j);
		}
		return String.join(" ", out.subList(0, Math.min(out.size(), maxCand)));
	}

	/** A single stroke's shape: right to left is backspace, down then left enter, down-right-up
	 * (like the space sign) space, a zigzag clears; anything else is no gesture (""). */
	@Implementation
	protected String RecogniseGesture() {
		List<int[]> s = strokes();
		if (s.size() != 1) return "";
		int[] p = s.get(0);
		int n = p.length / 2, dx = p[2 * n - 2] - p[0], dy = p[2 * n - 1] - p[1];
		int minX = p[0], maxX = p[0], minY = p[1], low = 0, turns = 0, dir = 0, ext = p[0];
		for (int i = 0; i < n; i++) {
			minX = Math.min(minX, p[2 * i]);
			maxX = Math.max(maxX, p[2 * i]);
			minY = Math.min(minY, p[2 * i + 1]);
			if (p[2 * i + 1] > p[2 * low + 1]) low = i;
		}
		int width = maxX - minX, height = p[2 * low + 1] - minY, th = Math.max(3, width / 5);
		for (int i = 1; i < n; i++) {
			int x = p[2 * i];
			if (dir == 0 && Math.abs(x - ext) > th) { dir = Integer.signum(x - ext); ext = x; }
			else if (dir != 0 && (x - ext) * dir > 0) ext = x;
			else if (dir != 0 && (ext - x) * dir > th) { turns++; dir = -dir; ext = x; }
		}
		if (turns >= 3 && width * 2 > height) return "\u007f";
		int c = corner(p), down = p[2 * low + 1] - p[1];
		if (c < 0 && dx < 0 && Math.abs(dy) * 2 < -dx) return "\b";
		if (c > 0 && p[2 * c + 1] - p[1] > 2 * Math.abs(p[2 * c] - p[0])
				&& p[2 * c] - p[2 * n - 2] > 2 * Math.abs(p[2 * n - 1] - p[2 * c + 1])) return "\r";
		if (dx > 0 && low > 0 && low < n - 1 && down * 5 > width && (p[2 * low + 1] - p[2 * n - 1]) * 5 > down * 3) return " ";
		return "";
	}

	/** Sets the handle the pinyin engine's SetSequence reads: the stroke kinds as decimal digits. */
	@Implementation
	protected String RecogniseCompose() {
		String drawn = code(strokes());
		if (drawn.length() > 9) drawn = drawn.substring(0, 9);
		ReflectionHelpers.setField(real, "pssb_20902_handle", drawn.isEmpty() ? 0 : Integer.parseInt(drawn));
		return drawn;
	}

	/** The glyph's strokes as x,y pairs; one-point strokes are left out. */
	List<int[]> strokes() {
		HW_Glyph g = real.getGlyph();
		List<int[]> out = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < g.Count; i++) {
			if (g.fArray[i] == 1 || i == g.Count - 1) {
				if (i > start) {
					int[] s = new int[2 * (i - start + 1)];
					for (int k = start; k <= i; k++) { s[2 * (k - start)] = g.xArray[k]; s[2 * (k - start) + 1] = g.yArray[k]; }
					out.add(s);
				}
				start = i + 1;
			}
		}
		return out;
	}

	/** Stroke kinds of the strokes; strokes much smaller than the whole drawing are dots. */
	static String code(List<int[]> strokes) {
		int size = 0;
		for (int[] s : strokes) size = Math.max(size, extent(s));
		StringBuilder b = new StringBuilder();
		for (int[] s : strokes) b.append(extent(s) * 6 < size ? '4' : corner(s) > 0 ? '5' : kind(s, 0, s.length / 2 - 1));
		return b.toString();
	}

	static int extent(int[] s) {
		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minY = minX, maxY = maxX;
		for (int i = 0; i < s.length; i += 2) {
			minX = Math.min(minX, s[i]); maxX = Math.max(maxX, s[i]);
			minY = Math.min(minY, s[i + 1]); maxY = Math.max(maxY, s[i + 1]);
		}
		return Math.max(maxX - minX, maxY - minY);
	}

	/** Index of the point where the stroke turns (farther than a third of its chord from it), or -1. */
	static int corner(int[] s) {
		int n = s.length / 2, dx = s[2 * n - 2] - s[0], dy = s[2 * n - 1] - s[1], best = -1;
		double chord = Math.max(1, Math.hypot(dx, dy)), far = chord / 3;
		for (int i = 1; i < n - 1; i++) {
			double d = Math.abs(dx * (s[2 * i + 1] - s[1]) - dy * (s[2 * i] - s[0])) / chord;
			if (d > far) { far = d; best = i; }
		}
		return best;
	}

	/** Kind of the straight piece between points a and b: 1 heng (also rising), 2 shu, 3 pie, 4 dian. */
	static char kind(int[] s, int a, int b) {
		int dx = s[2 * b] - s[2 * a], dy = s[2 * b + 1] - s[2 * a + 1];
		if (dx >= 0 && dy * 2 < dx) return '1';
		if (Math.abs(dx) * 2 <= Math.abs(dy)) return '2';
		if (dx < 0 && dy > 0) return '3';
		return dx > 0 ? '4' : '1';
	}

	/** Characters of the word list by how near their stroke order is to the drawn strokes. */
	static List<String> characters(List<int[]> strokes, int max) {
		String drawn = code(strokes);
		List<String> out = new ArrayList<>();
		if (drawn.isEmpty()) return out;
		List<Integer> score = new ArrayList<>();
		for (Map.Entry<String, String> e : ShadowSellarelJni.strokes.entrySet()) {
			int d = ShadowSellarelJni.editDistance(drawn, e.getValue());
			if (d > Math.max(1, drawn.length() / 2)) continue;
			int k = 0;
			while (k < score.size() && score.get(k) <= d) k++;
			out.add(k, e.getKey());
			score.add(k, d);
		}
		return out.subList(0, Math.min(out.size(), max));
	}
}

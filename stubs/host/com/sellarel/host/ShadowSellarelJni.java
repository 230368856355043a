/*
 * Stands in for the native pinyin, nine-key and stroke input engine (library gtpinyin.android)
 * behind com.sellarel.input.engine.SellarelJni. A plain engine over the small word list
 * engine-words.txt beside it: keys (FilterEvent's 2nd argument) build a composition, candidates
 * are the list's words that spell it. User and hot phrases are kept as lines "word spelling"
 * (spelling = syllables joined by ', or left out), in the files Create gets and in the sync blobs.
 */
package com.sellarel.host;

import com.sellarel.input.engine.SellarelJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(SellarelJni.class)
public class ShadowSellarelJni {
	static final String[] NINE = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
	static final String STROKE_SIGNS = "一丨丿丶乛";
	static final int PART = 1 << 20;

	/** A word that may be offered: its text, syllables (null for English) and tokens covered. */
	static final class Cand {
		final String word;
		final String[] syl;
		int count, cls;
		Cand(String word, String[] syl) { this.word = word; this.syl = syl; }
	}

	static List<Cand> words;
	static final Map<String, String> strokes = new LinkedHashMap<>();
	static final Map<String, String> readings = new HashMap<>();
	static final List<String> syllables = new ArrayList<>();
	static final List<String> englishWords = new ArrayList<>();
	static final Map<Integer, ShadowSellarelJni> engines = new HashMap<>();
	static int nextId = 1;

	@RealObject SellarelJni real;
	int id;
	String userPath, hotPath;
	final List<Cand> user = new ArrayList<>(), hot = new ArrayList<>();
	final List<String> tokens = new ArrayList<>();
	final List<Cand> picks = new ArrayList<>();
	List<String> lastList = new ArrayList<>();
	int fuzzy, option;
	String filter;
	boolean nine, english;

	static synchronized void load() {
		if (words != null) return;
		words = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				ShadowSellarelJni.class.getResourceAsStream("engine-words.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null; ) {
				String[] f = line.trim().split("\\s+");
				if (line.startsWith("#") || f.length < 2) continue;
				if (f[0].equals("en")) {
					englishWords.addAll(Arrays.asList(f).subList(1, f.length));
				} else if (f[1].matches("[1-5]+")) {
					for (int i = 0; i + 1 < f.length; i += 2) strokes.put(f[i], f[i + 1]);
				} else {
					String[] syl = f[0].split("'");
					for (int i = 1; i < f.length; i++) {
						words.add(new Cand(f[i], syl));
						if (syl.length == 1) readings.putIfAbsent(f[i], f[0]);
					}
					if (syl.length == 1) syllables.add(f[0]);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("engine-words.txt", e);
		}
	}

	static synchronized ShadowSellarelJni engine(int handle) {
		ShadowSellarelJni e = engines.get(handle >> 1);
		return e != null || engines.isEmpty() ? e : engines.get(Collections.max(engines.keySet()));
	}

	void register() {
		load();
		synchronized (ShadowSellarelJni.class) {
			if (id == 0) { id = nextId++; engines.put(id, this); }
		}
	}

	@Implementation
	protected int Create(String userPhrasePath, String hotPhrasePath) {
		register();
		userPath = userPhrasePath;
		hotPath = hotPhrasePath;
		readPhrases(user, userPath);
		readPhrases(hot, hotPath);
		return user.size() + hot.size();
	}

	@Implementation
	protected void Destroy() {
		writePhrases(user, userPath);
		writePhrases(hot, hotPath);
		synchronized (ShadowSellarelJni.class) { engines.remove(id); }
	}

	void readPhrases(List<Cand> to, String path) {
		try {
			if (path != null && new File(path).isFile()) addPhrases(to, Files.readAllBytes(new File(path).toPath()));
		} catch (Exception e) {
			// an unreadable file leaves the phrases empty
		}
	}

	void writePhrases(List<Cand> from, String path) {
		try {
			if (path != null) Files.write(new File(path).toPath(), blob(from));
		} catch (Exception e) {
			// nothing is saved when the folder is missing
		}
	}

	static byte[] blob(List<Cand> from) {
		StringBuilder b = new StringBuilder();
		for (Cand c : from) b.append(c.word).append(c.syl == null ? "" : " " + String.join("'", c.syl)).append('\n');
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Adds the lines' phrases that are new; a phrase without spelling gets its characters' readings. */
	int addPhrases(List<Cand> to, byte[] data) {
		int added = 0;
		if (data == null) return 0;
		for (String line : new String(data, StandardCharsets.UTF_8).split("\n")) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty()) continue;
			if (addPhrase(to, f[0], f.length > 1 ? f[1].split("'") : spell(f[0]))) added++;
		}
		return added;
	}

	/** A hot phrase is new when no list has it; a user phrase when the user's don't. */
	boolean addPhrase(List<Cand> to, String word, String[] syl) {
		for (Cand c : to == hot ? all() : to) if (c.word.equals(word)) return false;
		if (syl == null && !word.matches("[A-Za-z]+")) return false;
		to.add(new Cand(word, syl));
		return true;
	}

	static String[] spell(String word) {
		if (word.matches("[A-Za-z]+")) return null;
		String[] syl = new String[word.codePointCount(0, word.length())];
		for (int i = 0, k = 0; i < word.length(); i += Character.charCount(word.codePointAt(i))) {
			syl[k++] = readings.get(new String(Character.toChars(word.codePointAt(i))));
		}
		return Arrays.asList(syl).contains(null) ? null : syl;
	}

	List<Cand> all() {
		List<Cand> a = new ArrayList<>(user);
		a.addAll(words);
		a.addAll(hot);
		return a;
	}

	/** Phrases of the engine, shared with the recognizer through the handle of GetPhrase. */
	List<String> phrases() {
		Set<String> p = new LinkedHashSet<>();
		for (Cand c : all()) if (c.syl != null && c.word.length() > 1) p.add(c.word);
		return new ArrayList<>(p);
	}

	int done() {
		int n = 0;
		for (Cand p : picks) n += p.count;
		return Math.min(n, tokens.size());
	}

	List<String> rest() {
		return tokens.subList(done(), tokens.size());
	}

	/** Spellings a syllable also stands for under the fuzzy options Setting gave. */
	List<String> variants(String s) {
		List<String> v = new ArrayList<>();
		v.add(s);
		String[][] initials = {{"zh", "z", "256"}, {"ch", "c", "512"}, {"sh", "s", "1024"}, {"h", "f", "2048"},
				{"n", "l", "4096"}, {"k", "g", "8192"}, {"l", "r", "16384"}};
		String[][] finals = {{"ang", "an", "1"}, {"eng", "en", "2"}, {"ing", "in", "4"}, {"iang", "ian", "8"}, {"uang", "uan", "16"}};
		for (String[] f : initials) {
			if ((fuzzy & Integer.parseInt(f[2])) == 0) continue;
			for (String x : new ArrayList<>(v)) {
				if (x.startsWith(f[0])) v.add(f[1] + x.substring(f[0].length()));
				else if (x.startsWith(f[1]) && !(f[1].length() == 1 && x.startsWith(f[1] + "h"))) v.add(f[0] + x.substring(f[1].length()));
			}
		}
		for (String[] f : finals) {
			if ((fuzzy & Integer.parseInt(f[2])) == 0) continue;
			for (String x : new ArrayList<>(v)) {
				if (x.endsWith(f[0])) v.add(x.substring(0, x.length() - f[0].length()) + f[1]);
				else if (x.endsWith(f[1])) v.add(x.substring(0, x.length() - f[1].length()) + f[0]);
			}
		}
		return v;
	}

	/** Tokens the syllables cover from ti, PART added when the input ends inside one; -1 if they don't fit. */
	int match(String[] syl, int si, List<String> rest, int ti) {
		if (si == syl.length) return ti;
		if (ti < rest.size() && rest.get(ti).equals("'")) ti++;
		for (String v : variants(syl[si])) {
			int t = ti, k = 0;
			while (k < v.length() && t < rest.size() && rest.get(t).toLowerCase().indexOf(v.charAt(k)) >= 0) { k++; t++; }
			if (k == v.length()) {
				int r = match(syl, si + 1, rest, t);
				if (r >= 0) return r;
			} else if (t == rest.size() && k > 0) {
				return t | PART;
			}
		}
		return -1;
	}

	static int end(List<String> rest) {
		int e = rest.size();
		while (e > 0 && rest.get(e - 1).equals("'")) e--;
		return e;
	}

	/** The composition's candidates, best first, each with the tokens it covers. */
	List<Cand> cands() {
		List<String> rest = rest();
		List<Cand> out = new ArrayList<>();
		if (end(rest) == 0) return out;
		if (english) {
			String typed = String.join("", rest);
			if (!nine) out.add(cand(typed, null, rest.size(), 0));
			List<Cand> more = new ArrayList<>();
			for (Cand c : all()) if (c.syl == null) more.add(c);
			for (String w : englishWords) more.add(new Cand(w, null));
			for (Cand c : more) {
				String w = c.word;
				if (w.length() < rest.size() || w.equalsIgnoreCase(typed)) continue;
				boolean fits = true;
				for (int i = 0; i < rest.size() && fits; i++) fits = rest.get(i).toLowerCase().indexOf(Character.toLowerCase(w.charAt(i))) >= 0;
				if (fits) {
					if (Character.isUpperCase(rest.get(0).charAt(0))) w = Character.toUpperCase(w.charAt(0)) + w.substring(1);
					out.add(cand(w, null, rest.size(), w.length() == rest.size() ? 1 : 2));
				}
			}
		} else if (rest.get(0).matches("[1-5]")) {
			String seq = String.join("", rest);
			for (Map.Entry<String, String> s : strokes.entrySet()) {
				if (s.getValue().startsWith(seq)) out.add(cand(s.getKey(), null, rest.size(), s.getValue().length() - seq.length()));
			}
		} else {
			int end = end(rest);
			for (Cand c : all()) {
				if (c.syl == null) continue;
				int m = match(c.syl, 0, rest, 0);
				if (m < 0) continue;
				int n = m & ~PART;
				out.add(cand(c.word, c.syl, n, n >= end ? ((m & PART) == 0 ? 0 : 1) : 3 + rest.size() - n));
			}
			if ((option & 2) != 0) {
				Cand s = sentence(rest, end);
				if (s != null && s.count > 1) out.add(cand(s.word, s.syl, rest.size(), 2));
			}
			if (!nine) {
				StringBuilder raw = new StringBuilder();
				for (String t : rest) if (!t.equals("'")) raw.append(t);
				out.add(cand(raw.toString(), null, rest.size(), 99));
			}
		}
		out.sort((a, b) -> a.cls - b.cls);
		Set<String> seen = new LinkedHashSet<>();
		out.removeIf(c -> !seen.add(c.word));
		if (filter != null) {
			out.removeIf(c -> strokeDistance(filter, c.word) < 0);
			out.sort((a, b) -> strokeDistance(filter, a.word) - strokeDistance(filter, b.word));
		}
		return out;
	}

	static Cand cand(String word, String[] syl, int count, int cls) {
		Cand c = new Cand(word, syl);
		c.count = count;
		c.cls = cls;
		return c;
	}

	/** Fewest whole words that spell all keys, for the make-sentence option (bit 2). */
	Cand sentence(List<String> rest, int end) {
		List<String> keys = rest.subList(0, end);
		Cand[] best = new Cand[end + 1];
		best[end] = cand("", new String[0], 0, 0);
		for (int from = end - 1; from >= 0; from--) {
			for (Cand c : all()) {
				int m = c.syl == null ? -1 : match(c.syl, 0, keys, from);
				if (m <= from || m > end || best[m] == null || (best[from] != null && best[from].count <= best[m].count + 1)) continue;
				List<String> syl = new ArrayList<>(Arrays.asList(c.syl));
				syl.addAll(Arrays.asList(best[m].syl));
				best[from] = cand(c.word + best[m].word, syl.toArray(new String[0]), best[m].count + 1, -1);
			}
		}
		return best[0];
	}

	/** Stroke distance of a word's first character to the drawn strokes; -1 if too far. */
	static int strokeDistance(String drawn, String word) {
		String code = word.isEmpty() ? null : strokes.get(new String(Character.toChars(word.codePointAt(0))));
		if (code == null) return -1;
		int d = Math.min(editDistance(drawn, code), editDistance(drawn, code.substring(0, Math.min(code.length(), drawn.length()))));
		return d <= drawn.length() / 3 ? d : -1;
	}

	static int editDistance(String a, String b) {
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) row[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			int diag = row[0];
			row[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int up = row[j];
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diag + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
				diag = up;
			}
		}
		return row[b.length()];
	}

	/** Spellings (nine-key only) the keys after the last separator may start with. */
	String spellings() {
		List<String> rest = rest();
		int from = rest.lastIndexOf("'") + 1;
		if (!nine || english || from >= rest.size() || rest.get(from).matches("[1-5]")) return "";
		List<String> tail = rest.subList(from, rest.size());
		List<String> out = new ArrayList<>();
		for (int len = tail.size(); len > 0; len--) {
			for (String s : syllables) {
				if (s.length() == len && match(new String[] {s}, 0, tail, 0) == len) out.add(s);
			}
		}
		for (char c : tail.get(0).toCharArray()) if (!out.contains("" + c)) out.add("" + c);
		return String.join(" ", out);
	}

	/** The composition as shown: picked words, then the keys (letters, best spellings or stroke signs). */
	String composing() {
		StringBuilder b = new StringBuilder();
		for (Cand p : picks) b.append(p.word);
		List<String> rest = rest();
		if (rest.isEmpty()) return b.toString();
		if (rest.get(0).matches("[1-5]")) {
			for (String t : rest) b.append(STROKE_SIGNS.charAt(t.charAt(0) - '1'));
		} else if (!nine) {
			if ((option & 0x100) != 0 && !english) {
				b.append(segmented(rest));
			} else {
				for (String t : rest) b.append(t);
			}
		} else if (english) {
			List<Cand> c = cands();
			String w = c.isEmpty() ? "" : c.get(0).word;
			for (int i = 0; i < rest.size(); i++) b.append(i < w.length() ? w.charAt(i) : rest.get(i).charAt(0));
		} else {
			b.append(segmented(rest));
		}
		return b.toString();
	}

	/** Keys split into the longest syllables they can spell, joined by '. */
	String segmented(List<String> rest) {
		StringBuilder b = new StringBuilder();
		int i = 0;
		while (i < rest.size()) {
			if (rest.get(i).equals("'")) { b.append('\''); i++; continue; }
			String best = null;
			for (String s : syllables) {
				if ((best == null || s.length() > best.length()) && match(new String[] {s}, 0, rest, i) == i + s.length()) best = s;
			}
			if (best == null) best = rest.get(i).substring(0, 1);
			if (b.length() > 0 && b.charAt(b.length() - 1) != '\'') b.append('\'');
			b.append(best);
			i += best.length();
		}
		return b.toString();
	}

	void publish() {
		List<String> rest = rest();
		real.compbuffer = tokens.isEmpty() ? "" : composing();
		StringBuilder raw = new StringBuilder();
		for (String t : rest) raw.append(t.equals("'") || t.length() == 1 ? t : t.substring(0, 1));
		real.buffer1 = raw.toString();
		real.buffer2 = spellings();
		real.encode_len = tokens.size();
		boolean wordsOnly = !rest.isEmpty();
		for (Cand c : cands()) wordsOnly &= c.word.codePointCount(0, c.word.length()) == 1 || c.syl == null;
		real.word_only = wordsOnly ? 1 : 0;
	}

	void reset() {
		tokens.clear();
		picks.clear();
		filter = null;
	}

	@Implementation
	protected int FilterEvent(int keycode, int alt, int shift, boolean down) {
		register();
		int key = alt;
		real.commitbuffer = "";
		List<String> rest = rest();
		boolean strokeInput = !rest.isEmpty() && rest.get(0).matches("[1-5]");
		if (key == 65) {
			reset();
		} else if (key == 61) {
			real.commitbuffer = strokeInput || tokens.isEmpty() ? "" : composing().replace("'", "");
			reset();
		} else if (key == 58) {
			if (!rest.isEmpty()) tokens.remove(tokens.size() - 1);
			else if (!picks.isEmpty()) picks.remove(picks.size() - 1);
			filter = null;
		} else if (tokens.size() >= 64) {
			return 0;
		} else if (key == 60) {
			if (!rest.isEmpty() && !strokeInput && !english && !rest.get(rest.size() - 1).equals("'")) tokens.add("'");
		} else if (key >= 1 && key <= 5 && !english && (rest.isEmpty() || strokeInput)) {
			tokens.add(String.valueOf(key));
		} else if (key >= 12 && key <= 37 && !strokeInput) {
			char c = (char) ('a' + key - 12);
			String t = String.valueOf(down ? Character.toUpperCase(c) : c);
			if (nine) for (String g : NINE) if (g.indexOf(c) >= 0) t = down && english ? g.toUpperCase() : g;
			tokens.add(t);
			filter = null;
		} else {
			return 0;
		}
		if (tokens.isEmpty()) picks.clear();
		publish();
		return 1;
	}

	@Implementation
	protected String GetCand(int maxCount, boolean can_change_status) {
		register();
		List<String> list = new ArrayList<>();
		for (Cand c : cands()) {
			if (!can_change_status || english || c.word.codePointCount(0, c.word.length()) == 1) list.add(c.word);
		}
		lastList = list;
		real.m_candAddr = id << 1;
		real.m_candLen = list.size();
		return String.join(" ", list.subList(0, Math.min(Math.max(maxCount, 0), list.size())));
	}

	@Implementation
	protected String GetPinyinCand() {
		register();
		return spellings();
	}

	@Implementation
	protected boolean CommitPinyin(String cand) {
		register();
		String s = cand == null ? "" : cand.toLowerCase();
		List<String> rest = rest();
		int from = rest.lastIndexOf("'") + 1, at = done() + from;
		if (s.isEmpty() || match(new String[] {s}, 0, rest, from) != from + s.length()) return false;
		for (int i = 0; i < s.length(); i++) tokens.set(at + i, String.valueOf(s.charAt(i)));
		if (syllables.contains(s) && at + s.length() < tokens.size()) tokens.add(at + s.length(), "'");
		filter = null;
		publish();
		return true;
	}

	@Implementation
	protected int Commit(String cand, boolean can_udp) {
		register();
		List<String> rest = rest();
		if (cand == null) return 0;
		if (end(rest) == 0) {  // nothing composed: the engine commits nothing of its own
			reset();
			real.commitbuffer = "";
			publish();
			return 1;
		}
		Cand pick = null;
		for (Cand c : cands()) if (c.word.equals(cand)) { pick = c; break; }
		if (pick == null) pick = cand(cand, null, rest.size(), 0);
		if (pick.count < rest.size() && rest.get(pick.count).equals("'")) pick.count++;
		picks.add(pick);
		filter = null;
		real.commitbuffer = "";
		if (end(rest()) == 0) {
			StringBuilder text = new StringBuilder();
			List<String> syl = new ArrayList<>();
			for (Cand p : picks) {
				text.append(p.word);
				if (syl != null && p.syl != null) syl.addAll(Arrays.asList(p.syl)); else syl = null;
			}
			if (can_udp && picks.size() > 1 && syl != null) addPhrase(user, text.toString(), syl.toArray(new String[0]));
			real.commitbuffer = text.toString();
			reset();
		}
		publish();
		return 1;
	}

	@Implementation
	protected String GetAssnCandByUnicodes(String unicodes, boolean can_change_status) {
		register();
		List<String> list = new ArrayList<>();
		String text = unicodes == null ? "" : unicodes;
		for (int pass = 0; pass < 2 && list.isEmpty() && !text.isEmpty(); pass++) {
			for (String p : phrases()) if (p.startsWith(text) && p.length() > text.length() && !list.contains(p.substring(text.length()))) list.add(p.substring(text.length()));
			text = text.substring(text.offsetByCodePoints(text.length(), -1));
		}
		lastList = list;
		real.m_candAddr = id << 1;
		return String.join(" ", list);
	}

	@Implementation
	protected int SetSequence(int sequence) {
		register();
		filter = sequence > 0 && String.valueOf(sequence).matches("[1-5]+") ? String.valueOf(sequence) : null;
		return filter == null ? 0 : cands().size();
	}

	@Implementation
	protected int GetPhrase(int index) {
		register();
		real.m_phraseLen = phrases().size();
		return (id << 1) | 1;
	}

	@Implementation
	protected int SetCurrentIME(int type, int language) {
		register();
		boolean n = language == 3, e = type == 4;
		if (n != nine || e != english) reset();
		nine = n;
		english = e;
		real.m_inputID = type;
		real.m_kbID = language;
		publish();
		return 1;
	}

	@Implementation
	protected int Setting(int cmd, int val, int mask) {
		register();
		fuzzy = val;
		option = mask;
		real.m_option_fuzzy = val;
		real.m_option_flags = mask;
		return 1;
	}

	@Implementation
	protected int GetSetting(int dwCmd) {
		return dwCmd == 2 ? option : fuzzy;
	}

	@Implementation
	protected int SyncHotPhrases(byte[] hotPhrases) {
		register();
		return addPhrases(hot, hotPhrases);
	}

	@Implementation
	protected byte[] SyncUserPhrases(byte[] userPhrases) {
		register();
		addPhrases(user, userPhrases);
		return blob(user);
	}

	@Implementation
	protected int MergeContactPhrases(String phrasePath, String hotPath) {
		register();
		int added = 0;
		for (String names : new String[] {phrasePath, hotPath}) {
			if (names == null) continue;
			for (String name : names.trim().split("\\s+")) {
				if (!name.isEmpty() && addPhrase(user, name, spell(name))) added++;
			}
		}
		return added;
	}

	@Implementation
	protected void CleanUserPhrases() {
		user.clear();
	}
}

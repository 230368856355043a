/*
 * Holds fixed string arrays of symbols grouped by kind: Chinese and ASCII punctuation, emoticons,
 * math signs, Greek letters, web address fragments, numbered series, shapes and arrows, and
 * tone-marked pinyin vowels. The arrays are public and their elements can be reassigned, so a
 * write by any code changes the array for every reader.
 */
package com.sellarel.input.supporter;

public final class SymbolTable {
	public static final String[] chinesePunctuation = { "，", "。", "？", "！", "：",
			"；", "、", "……", "‘", "’", "“", "”", "～", "——", "ˉ", "￥", "（", "）",
			"〈", "〉", "《", "》", "「", "」", "［", "］", "｛", "｝", "〔", "〕", "〖", "〗",
			"【", "】", "『", "』", "‖", "｜", "·", "々", "¨" };

	/**
	 * Mostly single ASCII characters, with the full-width yuan sign also included.
	 */
	public static final String[] asciiPunctuation = { ",", ".", ":", "?", ";",
			"!", "@", "_", "(", ")", "%", "$", "&", "#", "'", "\"", "+", "-", "*", "/",
			"=", "`", "~", "{", "}", "[", "]", "<", ">", "^", "￥", "|", "\\" };

	public static final String[] emoticons = { ":-)", ";-)", ":-P", ":-D", ":-(",
			"@_@", ":-I", "^_^", "Y(^_^)Y", "^(oo)^", "→_→", "o_O", "⊙︿⊙", "⊙﹏⊙",
			"(⊙０⊙)", "(⊙_⊙)?", "(⊙ｏ⊙)", "◑﹏◐", "o(-\"-)o", "($ _ $)", "\\(^o^)/",
			"└(^o^)┘", "Y(^_^)Y", "凸^-^凸", "╯﹏╰", "(┬＿┬)", "(＞﹏＜)", "(>^ω^<)",
			"(ˉ﹃ˉ)", "(°ο°)~@ 晕倒了..", "┢┦aΡｐy", "Ｓòrγy", "вｙe вｙЁ",
			"|.мīss.чou" };

	public static final String[] mathSymbols = { "+", "-", "×", "÷", "=", "≠",
			"±", "≈", "≤", "≥", "＜", "＞", "∵", "∴", "∥", "∠", "≌", "∽", "∫", "∮",
			"∞", "∪", "∩", "∈" };

	public static final String[] greekLetters = { "α", "β", "γ", "δ", "ε", "ζ",
			"η", "θ", "κ", "λ", "μ", "ν", "ξ", "ο", "π", "ρ", "σ", "τ", "υ", "φ",
			"χ", "ψ", "ω" };

	/**
	 * Mixes prefixes, domain endings, bare domains and '@' mail domains, each kept as one string.
	 */
	public static final String[] urlSuffixes = { "http://", "www.", ".com",
			".cn", ".net", ".com.cn", "@", "/", "inputapp.example", "google.com",
			"baidu.com", "sina.com", "weibo.com", "sohu.com", "163.com",
			"126.com", "qq.com", "gmail.com", "hotmail.com", "msn.com",
			"@163.com", "@126.com", "@hotmail.com", "@gmail.com", "@msn.cn",
			"@qq.com", "@sohu.com" };

	/**
	 * Five series of ten: parenthesized Chinese numerals, parenthesized digits, circled digits,
	 * digits with a period, then Roman numerals.
	 */
	public static final String[] circledNumbers = { "㈠", "㈡", "㈢", "㈣", "㈤", "㈥",
			"㈦", "㈧", "㈨", "㈩", "⑴", "⑵", "⑶", "⑷", "⑸", "⑹", "⑺", "⑻", "⑼", "⑽",
			"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩", "⒈", "⒉", "⒊", "⒋",
			"⒌", "⒍", "⒎", "⒏", "⒐", "⒑", "Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ", "Ⅴ", "Ⅵ", "Ⅶ", "Ⅷ", "Ⅸ",
			"Ⅹ" };

	public static final String[] geometricShapes = { "□", "■", "△", "▲", "☆", "★",
			"○", "●", "◇", "◆", "§", "№", "※", "〓", "♂", "♀", "→", "←", "↑", "↓" };

	/**
	 * Each vowel appears with its four tone marks in order, followed by bare ü and ê.
	 */
	public static final String[] pinyinVowels = { "ā", "á", "ǎ", "à", "ō", "ó",
			"ǒ", "ò", "ē", "é", "ě", "è", "ī", "í", "ǐ", "ì", "ū", "ú", "ǔ", "ù",
			"ǖ", "ǘ", "ǚ", "ǜ", "ü", "ê" };
}

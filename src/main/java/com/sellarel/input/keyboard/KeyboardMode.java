package com.sellarel.input.keyboard;

/** Available sub mode of keyboard */
public enum KeyboardMode {
	/**empty mode, that is, there is no mode available now*/
	none,
	/**Input pinyin and select Chinese word.*/
	pinyinMode,
	/**Input English as is*/
	engMode,
	/**Shift status of latin keys*/
	shiftMode,
	/**Input symbols and numbers*/
	numberMode,
	/**
	 * isEnglishMode() and isPinyinMode() both return false for this mode.
	 */
	sepaMode
}

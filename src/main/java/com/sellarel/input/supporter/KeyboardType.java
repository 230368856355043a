package com.sellarel.input.supporter;

/**
 * shouldShowCompose compares this with ime.getEditorKeyboardType(); symbol enables compose in English mode.
 */
public enum KeyboardType
{
	normal, 
	number, 
	symbol,
}

/*
 * States ImeController holds; RecogniseTask resets it to none after a gesture.
 */
package com.sellarel.input.supporter;

public enum InputMode
{
	none, 
	pinyinInput,
	associate, 
	handwriting, 
	hwRegion1,
	hwRegion2,
}

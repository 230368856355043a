/*
 * Recognition strategy a CandidateSource hands RecogniseTask for each long press.
 */
package com.sellarel.input.supporter;

public enum RecogMode
{
	pinyinCandRecog, 
	assnCandRecog, 
	wordRecog, 
	phraseRecog, 
	wordPhraseRecog, 
	hwRecogWithUnicode,
}

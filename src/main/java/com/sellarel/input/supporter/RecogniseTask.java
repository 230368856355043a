/*
 * Runs on the main looper when ImeController's long-press timer fires. It clears both glyphs and
 * takes the mode from the candidate source, defaulting to pinyinCandRecog. It tries a gesture
 * first, and otherwise recognises according to the mode and pushes the results to the ime. It ends
 * by notifying the source and clearing longPressPending; a recognised gesture clears the flag and
 * returns without notifying.
 */
package com.sellarel.input.supporter;

import com.sellarel.input.settings.InputSettings;

final class RecogniseTask implements Runnable {
	
	final ImeController owner;
	
	RecogniseTask(ImeController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		RecogMode recogMode = RecogMode.pinyinCandRecog;
		owner.handwritingGlyph.clear();
		owner.regionGlyph.clear();
		
		// Without a source, the default pinyinCandRecog mode applies.
		if (owner.candidateSource != null) {
			recogMode = owner.candidateSource.getRecogMode();
		}

		boolean gestureRecognised = false;
		// Gestures are tried only when they are enabled and the current keyboard shows candidates.
		if (InputSettings.gestureEnabled && InputViewManager.getInstance().shouldShowCandidates()) {
			//try to recognise a simple gesture
    		String gesture = owner.recognizer.RecogniseGesture();
    		// Only the first character of the result counts; any code other than the four below
    		// means no gesture.
    		if (gesture.length() > 0) {
    			gestureRecognised = true;
    			switch (gesture.charAt(0)) {
    			case '\b':	//退格
    				ImeController.sendMessage(58, null);
    				break;
    			case 0x0d:	//回车
    				ImeController.sendMessage(66, null);
    				break;
    			case 0x20:	//空格
    				ImeController.sendMessage(62, null);
    				break;
    			case 0x7f:
    				ImeController.sendMessage(-8, null);
    				break;
    			default:
    				gestureRecognised = false;
    				break;
    			}
    		}
		}
		
		if (gestureRecognised) {
			// A gesture ends the input: the mode is reset, the timer flag cleared, and -100 then
			// -111 go straight to ime.sendMessageNow without hiding popups.
			owner.inputMode = InputMode.none;
			owner.longPressPending = false;
			ImeController.sendKeyEvent(-100);
			ImeController.sendKeyEvent(-111);
			return ;
		}

		// Nothing is recognised while the ime reports no active input, but the source is still
		// notified.
		if (ImeController.ime.isInputActive()) {
			// If isLargeEnough fails at 8, the current keyboard's candidate is confirmed instead
			// of recognising.
			boolean recogGlyphValid = owner.handwritingGlyph.isLargeEnough(8); 
			if (!recogGlyphValid) {
				InputViewManager.getInstance().getCurrentView().confirmCandidate();
			} else {

				String candidates;
				switch (recogMode) {
				case pinyinCandRecog:
					owner.recogniseAndCommit(false);
					break;
				case assnCandRecog:
					owner.recogniseAndCommit(true);
					break;
				case wordRecog:
					// Keyboard types 2 and 3 always recognise; others need isLargeEnough to pass
					// at twice handwritingSensitivity, so 10 for a sensitivity of 5.
					int keyboardType = InputViewManager.getInstance().getCurrentView().getKeyboardType();
					if (keyboardType == 2 || keyboardType == 3 
							|| owner.handwritingGlyph.isLargeEnough(InputSettings.handwritingSensitivity * 2)) {
						candidates = owner.recognizer.RecogniseWord(false);
						ImeController.ime.updateCandidateSelection(candidates, null, false);
					}
					break;
				case phraseRecog:
					final int count = ImeController.ime.getPhraseCount();
					final int length = ImeController.ime.getPhraseLength();
			    	// When SetPhrases rejects the count or length, the candidates are left
			    	// unchanged.
			    	boolean ok = owner.recognizer.SetPhrases(count, length);
			    	if (ok) {
			    		candidates = owner.recognizer.RecognisePhrase(0);
			    		ImeController.ime.updateCandidateSelection(null, candidates, false);
			    	}
			    	break;
				case wordPhraseRecog:
					final int phraseCount = ImeController.ime.getPhraseCount();
					final int phraseLength = ImeController.ime.getPhraseLength();
					boolean valid = owner.recognizer.SetPhrases(phraseCount, phraseLength);
					if (valid) {
						String phrases = owner.recognizer.RecognisePhrase(0);
						// Phrases come from the current strokes; characters are then recognised
						// after handwritingGlyph is cleared and regionGlyph is appended to it.
						owner.handwritingGlyph.clear();
						owner.handwritingGlyph.appendGlyph(owner.regionGlyph, 0);
						String characters = owner.recognizer.RecogniseWord(false); 
						ImeController.ime.updateCandidateSelection(characters , phrases, false);
					}
					break;
					
				case hwRecogWithUnicode:
					// Uses the first code point of ime.handwritingText, which must be non-empty.
					String[] wordsAndPhrases = owner.recogniseCandidates(ImeController.ime.handwritingText.codePointAt(0));
					ImeController.ime.updateCandidateSelection(wordsAndPhrases[0], wordsAndPhrases[1], false);
					
					break;
				}
			}
		}
		if (owner.candidateSource != null) {
			owner.candidateSource.onRecogDone();
		}
		// Cleared last, so isLongPressPending stays true while recognition runs.
		owner.longPressPending = false;
	}
}

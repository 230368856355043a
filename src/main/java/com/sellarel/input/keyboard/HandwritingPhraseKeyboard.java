/*
 * Two-region handwriting keyboard for phrases. createView inflates two HandwritingRegion views,
 * attaches one PhraseTouchListener to both regions and to the keys, and registers with the
 * controller as the candidate source. getRecogMode, recognizeJoined and recognizeFirst each load
 * the controller's shared glyph from the regions before recognition; when both regions are used,
 * the second region's strokes are shifted one region width to the right. activeRegion and expanded
 * are state shared with PhraseTouchListener and ExpandClickListener. The region fields are set in
 * createView and nulled in release.
 */
package com.sellarel.input.keyboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.engine.HWReng;
import com.sellarel.input.engine.HW_Glyph;
import com.sellarel.input.supporter.CandidateSource;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.InputMode;
import com.sellarel.input.supporter.RecogMode;
import com.sellarel.input.views.HandwritingRegion;
import com.sellarel.input.views.Key;

/**
 * Handwriting keyboard with two input regions for phrase input
 */
public final class HandwritingPhraseKeyboard extends BaseKeyboard 
implements
		CandidateSource
{
	private PhraseTouchListener touchListener = null;
	/** region last touched: 1 for the first, 2 for the second */
	int activeRegion = 1;
	/**
	 * Set when the comma key shows the punctuation list; cleared on start of input, on any touch
	 * down and on backspace. ExpandClickListener reads it to choose its message.
	 */
	boolean expanded = false;
	HandwritingRegion firstRegion;
	HandwritingRegion secondRegion;
	public HandwritingPhraseKeyboard(SellarelIme service)
	{
		super(service);
	}
	/**
	 * Retrieve second glyph to recognize
	 * @return the glyph of second region
	 */
	public final HW_Glyph getSecondGlyph()
	{
		return secondRegion.getGlyph();
	}
	/** Recognize joined input of first and second glyphs */
	public final String recognizeJoined()
	{
		if(null == firstRegion || null == secondRegion) return null;
		HW_Glyph glyph = manager.getHandwritingGlyph();
		glyph.clear();
		HWReng recognizer = manager.getRecognizer();
		int width = firstRegion.getWidth();
		int height = firstRegion.getHeight();
		// Both regions are given the first region's size. For width 300 and height 200, rect 0
		// spans x 0..300 and rect 1 spans x 300..600 (width << 1 is 600). The second glyph is
		// appended at x offset 300, so its strokes fall in rect 1.
		recognizer.SetRectCount(2);
		recognizer.SetRect(0, 0, 0, width, height);
		recognizer.SetRect(1, width, 0, width << 1, height);
		glyph.appendGlyph(firstRegion.getGlyph(), 0);
		glyph.appendGlyph(secondRegion.getGlyph(), width);
		return manager.recognisePhrase();
	}
	/**
	 * Recognize first input of input 
	 */
	public final String recognizeFirst()
	{
		// Both regions must exist, yet only the first region's glyph is recognized, as a single
		// word.
		if(null == firstRegion || null == secondRegion) return null;
		HW_Glyph glyph = manager.getHandwritingGlyph();
		glyph.clear();
		glyph.appendGlyph(firstRegion.getGlyph(), 0);
		return manager.recogniseWord();
	}
	/** Initialize keyboard views and controllers */
	@Override
	public final void createView()
    {
		LayoutInflater inflater = LayoutInflater.from(context);
		containerView = (ViewGroup)inflater.inflate(
			R.layout.keyboard_hw_phrase, null);
		if (null != containerView)
		{
			if (null == touchListener)
			{
				touchListener = new PhraseTouchListener(this);
			}
			manager.setKeyTouchListeners(containerView, touchListener);
			mode = KeyboardMode.none;
			firstRegion = (HandwritingRegion)containerView
					.findViewById(R.id.hw_handwriting_region1);
			firstRegion.setOnTouchListener(touchListener);
			secondRegion = (HandwritingRegion)containerView
					.findViewById(R.id.hw_handwriting_region2);
			secondRegion.setOnTouchListener(touchListener);
			manager.bindCandidates(this);
			manager.setCandidateSource(this);
			Key btnExpand = (Key)containerView
					.findViewById(R.id.expand_btn);
			//click action of the expand button
			btnExpand.setOnClickListener(
					new ExpandClickListener(this));
			super.createView();
		}
    }
	@Override
	public final void onStartInput(EditorInfo attribute)
	{
		super.onStartInput(attribute);
		expanded = false;
		manager.setCandidateSource(this);
	}

	/**
	 * Returns 1 when only the first region has strokes, 2 when only the second does, 3 for both
	 * and 0 for neither. getRecogMode and PhraseTouchListener's backspace handling branch on this
	 * value.
	 */
	public final int getFilledState()
	{
		if(firstRegion.hasStrokes() && secondRegion.hasStrokes())
		{
			return 3;
		} else if(firstRegion.hasStrokes())
		{
			return 1;
		} else if(secondRegion.hasStrokes())
		{
			return 2;
		}
		return 0;
	}
	@Override
	public final void release()
	{
		super.release();
		touchListener = null;
		firstRegion = null;
		secondRegion = null;
	}
	/**
	 * Recognizes only the second region's glyph, placed at offset 0, and passes the code point on
	 * to the controller's candidate recognition.
	 */
	public final String[] getCandidatesAt(int codePoint)
	{
		HW_Glyph glyph = manager.getHandwritingGlyph();
		glyph.clear();
		glyph.appendGlyph(secondRegion.getGlyph(), 0);
		return manager.recogniseCandidates(codePoint);
	}
	/** Returns type of this keyboard */
	@Override
	public final int getKeyboardType()
	{
		return 3;
	}
	/**
	 * Returns size of each handwriting evaluation region
	 * @return int[]{width, height};
	 */
	public final int[] getRegionSizes()
	{
		return new int[]{firstRegion.getWidth(), firstRegion.getHeight()};
	}

	/**
	 * When both regions are filled, this selects phrase recognition with the same two-rectangle
	 * setup as recognizeJoined and input mode hwRegion1. When one region is filled, only that
	 * glyph is appended at offset 0 and word recognition is kept. When neither is filled, nothing
	 * is appended and the input mode is left unchanged.
	 */
	@Override
	public final RecogMode getRecogMode()
	{
		RecogMode recogMode = RecogMode.wordRecog;
		HW_Glyph glyph = manager.getHandwritingGlyph();
		HWReng recognizer = manager.getRecognizer();
		if (3 == getFilledState())
		{
			int width = firstRegion.getWidth();
			int height = firstRegion.getHeight();
			recognizer.SetRectCount(2);
			recognizer.SetRect(0, 0, 0, width, height);
			recognizer.SetRect(1, width, 0, width << 1, height);
			glyph.appendGlyph(firstRegion.getGlyph(), 0);
			glyph.appendGlyph(secondRegion.getGlyph(), width);
			manager.setInputMode(InputMode.hwRegion1);
			recogMode = RecogMode.phraseRecog;
		} else if (1 == getFilledState())
		{
			glyph.appendGlyph(firstRegion
					.getGlyph(), 0);
			manager.setInputMode(InputMode.hwRegion1);
		} else if (2 == getFilledState())
		{
			glyph.appendGlyph(secondRegion
					.getGlyph(), 0);
			manager.setInputMode(InputMode.hwRegion2);
		}
		return recogMode;
	}
	@Override
	public final void onRecogDone()
	{
		firstRegion.resetStroke();
		secondRegion.resetStroke();
		
	}

	public final HW_Glyph getFirstGlyph()
	{
		return firstRegion.getGlyph();
	}
	@Override
	public final boolean supportsGesture()
	{
		return false;
	}
	@Override
	public final void onReleaseViews()
	{
		if(null != firstRegion)
		{
			firstRegion.recycleBitmap();
		}
		if(null != secondRegion)
		{
			secondRegion.recycleBitmap();
		}
		super.onReleaseViews();
	}
	/**
	 * Clears one region: the second if it has strokes, otherwise the first. Key event -103 is sent
	 * only once neither region holds strokes.
	 */
	@Override
	public final void onSuspend()
	{
		if(secondRegion.hasStrokes())
		{
			secondRegion.clearStrokes();
		} else
		{
			firstRegion.clearStrokes();
		}
		if (!(firstRegion.hasStrokes() | secondRegion.hasStrokes()))
		{
			ImeController.sendKeyEvent(-103);
		}
	}

	@Override
	public final void clearInput()
	{
		// The null checks let this run before createView or after release without failing.
		if(null != secondRegion)
		{
			secondRegion.clearStrokes();
		}
		if(null != firstRegion)
		{
			firstRegion.clearStrokes();
		}
	}
	@Override
	public final void onInputCleared()
	{
		clearInput();
	}
}

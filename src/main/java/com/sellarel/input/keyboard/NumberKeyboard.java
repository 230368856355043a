/*
 * Number and symbol keyboard. createView inflates the layout, binds keys with a
 * NumberTouchListener through setMode, registers with the controller for candidates and gives the
 * switch-back key a long-click listener. onShowHint builds a popup lazily and shows it above that
 * key once per instance.
 */
package com.sellarel.input.keyboard;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.input.SellarelIme;
import com.sellarel.input.R;
import com.sellarel.input.settings.ScreenInfo;
import com.sellarel.input.views.Key;

public final class NumberKeyboard extends BaseKeyboard
{
	private NumberTouchListener touchListener = null;
	
	public NumberKeyboard(SellarelIme service)
	{
		super(service);
	}
	private PopupWindow hintPopup = null;
	/**
	 * Starts true and is cleared after the first show, so the hint appears at most once for each
	 * keyboard instance.
	 */
	private boolean hintPending = true;
	@Override
	public final void onShowHint()
	{
		//Check whether hint has been shown
		if(hintPending)
		{
			if(null == hintPopup)
			{
				hintPopup = new PopupWindow(context);
				Resources res = context.getResources();
				hintPopup.setBackgroundDrawable(res.getDrawable(R.drawable.bg_popup));
				hintPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
				hintPopup.setFocusable(true);
				TextView content= new TextView(context);
				content.setText(res.getString(R.string.hint_number_keyboard_back));
				content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				content.setTextColor(Color.BLACK);
				content.setGravity(Gravity.CENTER);
				hintPopup.setContentView(content);
			}
			int width = ScreenInfo.dpToPx(105);
			int height = ScreenInfo.dpToPx(65);
			hintPopup.setWidth(width);
			hintPopup.setHeight(height);
			Key key = (Key)containerView.findViewById(R.id.btn_switch_back);
			int[] location = new int[2];
			key.getLocationInWindow(location);
			// Centers the popup over the key and puts its bottom edge at the key's top. For a key
			// at x 40, y 500, 100 px wide, with a 105x65 px popup: offsetX is 40 + (100 - 105) / 2
			// = 38 (integer division) and offsetY is 500 - 65 = 435.
			int offsetX = location[0] + (key.getWidth() - width) / 2;
			int offsetY = location[1] - height;
			hintPopup.showAtLocation(key,
					Gravity.NO_GRAVITY, offsetX, offsetY);
			hintPending = false;
		}
	}
	@Override
	public final void createView()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		containerView = (ViewGroup)inflater
			.inflate(R.layout.keyboard_number, null);
		
		if(null != containerView)
		{
			if(null == touchListener)
			{
				touchListener = new NumberTouchListener(this);
			}
			//register this keyboard with the controller
			manager.bindCandidates(this);
			mode = KeyboardMode.pinyinMode;
			setMode(mode);
			Key btnSwitchBack = (Key)containerView.findViewById(
					R.id.btn_switch_back);
			btnSwitchBack.setOnLongClickListener(
					new NumberLongClickListener(this));
			super.createView();
		}
	}
	@Override
	public final void setMode(final KeyboardMode newMode)
	{
		super.setMode(newMode);
		manager.bindKeys(containerView, newMode, touchListener);
	}
	@Override
	public final void release()
	{
		super.release();
	}
	@Override
	public final boolean hasCandidateBar()
	{
		return false;
	}
	@Override
	public final int getKeyboardType()
	{
		return 7;
	}
}

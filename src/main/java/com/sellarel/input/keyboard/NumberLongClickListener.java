/*
 * Long-pressing the switch-back key sends controller message -2 with argument "2". Returning false
 * leaves the long press unconsumed.
 */
package com.sellarel.input.keyboard;

import android.view.View;

import com.sellarel.input.R;
import com.sellarel.input.supporter.ImeController;

final class NumberLongClickListener implements View.OnLongClickListener
{
	final NumberKeyboard owner;
	NumberLongClickListener(NumberKeyboard owner)
	{
		this.owner = owner;
	}
	@Override
	public final boolean onLongClick(View v)
	{
		if(R.id.btn_switch_back == v.getId())
		{
			ImeController.sendMessage(-2, "2");
		}
		return false;
	}
}

/*
 * A LinearLayout that, after each of its own layout passes, hands the same arguments to one
 * optional listener.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ContainerLayout extends LinearLayout
{
    private LayoutListener layoutListener = null;
    public ContainerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void setLayoutListener(LayoutListener listener)
    {
        layoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Super runs first, so the children already have their positions when the listener sees
        // the pass.
        super.onLayout(changed, l, t, r, b);
        if (null != layoutListener)
            layoutListener.onLayout2(changed, l, t, r, b);
    }
}

/*
 * Draws a short horizontal sample of the handwriting stroke with the shared InputSettings paint,
 * in a view fixed at 20 pixels plus top padding.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sellarel.input.settings.InputSettings;

public class HWStrokeWidthView extends View
{
    private Path strokePath = new Path();

    public HWStrokeWidthView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        refresh();
    }

    /**
     * Rebuilds the 120-pixel line from the current strokeWidth, so it must be called again after
     * that setting changes. Width 12 gives a line from x 6 to x 126 at y 10.
     */
    public final void refresh()
    {
        strokePath.reset();
        int offset = InputSettings.strokeWidth / 2;
        strokePath.moveTo(offset, 10);
        strokePath.lineTo(offset + 120, 10);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // With no shared paint yet, nothing is drawn.
        if (null != InputSettings.strokePaint)
        {
            canvas.drawPath(strokePath, InputSettings.strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The line's y of 10 is the middle of this 20-pixel height.
        int height = 20;
        height = getPaddingTop() + height;

        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}

/*
 * Captures handwriting strokes, draws them live and collects the finished ones into an HW_Glyph.
 * Points are buffered in xPoints and yPoints. On ACTION_UP, if the stroke has moved past a small
 * threshold, they are copied into the glyph, the stroke end is marked and the controller's
 * long-press timer starts. strokePath keeps every stroke until clearStrokes; in the alternate
 * stroke mode, a glow path is drawn live and copied into a bitmap at each stroke end.
 * strokeStarted is cleared only by resetStroke, so once one stroke passes the threshold, later
 * strokes count at once until resetStroke runs.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sellarel.input.engine.HW_Glyph;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.theme.Utils;

public class HandwritingRegion extends View
{
    /**
     * Holds at most 2048 points per stroke. pointCount is the next free slot and goes back to 0 on
     * ACTION_UP and ACTION_CANCEL.
     */
    private short[] xPoints = new short[2048];
    private short[] yPoints = new short[2048];
    /**
     * Pixels a stroke must move from its first point before it counts, compared squared. From
     * (100,100), a move to (105,106) gives 61, not above 64, while (106,106) gives 72 and starts
     * the stroke.
     */
    private static int strokeStartThreshold = 8;
    private short lastX = 0;
    private short lastY = 0;
    private int pointCount = 0;
    private int touchRadius = 0;
    private ImeController imeController = null;
    private HW_Glyph glyph = new HW_Glyph();
    private Path strokePath;
    private Path glowPath;
    private Paint strokePaint;
    private Bitmap groupStrokeBitmap;
    private Canvas strokeCanvas;
    private boolean strokeStarted = false;
    private final Rect dirtyRect = new Rect();
    private int regionWidth = 0;
    private int regionHeight = 0;
    public HandwritingRegion(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        imeController = ImeController.getInstance();

        // InputSettings.getInstance runs when the shared stroke paint is still null, before that
        // paint is read below.
        if (null == InputSettings.strokePaint)
            InputSettings.getInstance(context);
        strokePath = new Path();
        glowPath = new Path();
        strokePaint = InputSettings.strokePaint;
        strokeCanvas = new Canvas();
        // Padding around each point for the redraw rectangle, set to twice the stroke width.
        touchRadius = InputSettings.strokeWidth * 2;
        clearStrokes();
    }

    /**
     * Returns true only when strokes existed; in that case the glyph, the paths and the bitmap
     * pixels are emptied and the view is redrawn. The bitmap itself is kept, only erased.
     */
    public final boolean clearStrokes()
    {
        boolean erased = false;
        
        if (hasStrokes())
        {
            glyph.clear();
            strokePath.reset();
            
            if (InputSettings.usesAlternateStroke())
                glowPath.reset();
            if (groupStrokeBitmap != null)
                groupStrokeBitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
            erased = true;
        }
        
        return erased;
    }

    public final boolean hasStrokes()
    {
        return ((null != glyph) && (glyph.Count > 0));
    }

    public final HW_Glyph getGlyph()
    {
        return glyph;
    }
    
    public final void resetStroke()
    {
        strokeStarted = false;
    }

    /**
     * Frees the stroke bitmap; the next stroke end creates a new one at the current region size.
     */
    public final void recycleBitmap()
    {
        if (groupStrokeBitmap != null)
            groupStrokeBitmap.recycle();
        groupStrokeBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // The drawing order sets the layering: stored glow strokes first, then the live glow, then
        // all stroke paths on top.
        if (InputSettings.usesAlternateStroke())
        {
            if (groupStrokeBitmap != null && !groupStrokeBitmap.isRecycled())
                canvas.drawBitmap(groupStrokeBitmap, 0, 0, null);
            
            // Draw glow
            canvas.drawPath(glowPath, InputSettings.glowPaint);
        }

        // Draw path
        canvas.drawPath(strokePath, strokePaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // Width and height bound the accepted move points and size the stroke bitmap; a bitmap
        // that already exists keeps its size after a layout change.
        if (changed)
        {
            regionWidth = r - l;
            regionHeight = b - t;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Coordinates are truncated to short to fit the point buffers.
        short x = (short)event.getX();
        short y = (short)event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // The down point is stored in slot pointCount and seeds both paths and the redraw
                // rectangle.
                xPoints[pointCount] = x;
                yPoints[pointCount] = y;
                pointCount++;
                lastX = x;
                lastY = y;
                strokePath.moveTo(x, y);
                if (InputSettings.usesAlternateStroke())
                    glowPath.moveTo(x, y);
                dirtyRect.set(x - touchRadius, y - touchRadius, x + touchRadius, y + touchRadius);
                break;

            case MotionEvent.ACTION_UP:
                // A stroke that never passed the threshold adds nothing to the glyph, and its
                // points are still dropped by the reset below.
                if (strokeStarted)
                {
                    // Buffered points go into the glyph in order, followed by one end-of-stroke
                    // mark.
                    for (int i = 0; i < pointCount; i++)
                    {
                        if (null != glyph)
                            glyph.addPoint(xPoints[i], yPoints[i], false);
                    }
                    if (null != glyph)
                        glyph.markStrokeEnd();

                    imeController.startLongPressTimer();

                    // Copy stroke to group stroke bitmap
                    if (null == groupStrokeBitmap)
                    {
                        // Created on the first finished stroke, at the region size from the last
                        // layout.
                        groupStrokeBitmap = Bitmap.createBitmap(regionWidth, regionHeight, Bitmap.Config.ARGB_8888);
                        strokeCanvas.setBitmap(groupStrokeBitmap);
                    }
                    // The finished glow is copied into the bitmap and the live glow path is
                    // emptied, so onDraw shows that glow from the bitmap from now on.
                    if (InputSettings.usesAlternateStroke())
                        strokeCanvas.drawPath(glowPath, InputSettings.glowPaint);
                    if (InputSettings.usesAlternateStroke())
                        glowPath.reset();

                    // Randomize glow color for stroke type 3
                    if (3 == InputSettings.strokeType)
                    {
                        // A fresh colour is picked after the copy, so it applies only to the next
                        // stroke's glow.
                        InputSettings.glowPaint.setColor(Utils.getRandomNeonColor(getContext()));
                    }
                }

                pointCount = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke adds nothing to the glyph; its points are dropped.
                pointCount = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // Points outside the region are ignored entirely: they are neither recorded nor
                // drawn.
                if ((x < 0) || (x > regionWidth) || (y < 0) || (y > regionHeight))
                {
                    
                }
                else
                {
                    // Past 2048 points the stroke is still drawn, but no more points are stored.
                    if (pointCount < 2048)
                    {
                        // Add point to array, making sure first point is not dupe
                        int ptIndex = (pointCount - 1 > 0 ? pointCount - 1 : 0);
                        // Compares with the last stored point, or with slot 0 when only the down
                        // point exists, so a repeated position is not stored twice.
                        if ((x != xPoints[ptIndex]) || (y != yPoints[ptIndex]))
                        {
                            xPoints[pointCount] = x;
                            yPoints[pointCount] = y;
                            pointCount++;
                        }
                    }

                    // Has drawing of stroke started?
                    if (!strokeStarted)
                    {
                        // Calculate square of distance between initial point and current point
                        int distSq = ((x - xPoints[0]) * (x - xPoints[0]) + (y - yPoints[0]) * (y - yPoints[0]));

                        // Has the threshold been met?
                        if (distSq > (strokeStartThreshold * strokeStartThreshold))
                        {
                            strokeStarted = true;
                        }
                    }

                    if (strokeStarted)
                    {
                        // Only update stroke if position has changed
                        if (lastX != x || lastY != y)
                        {
                            // Any movement of a started stroke cancels the long-press timer.
                            imeController.cancelLongPressTimer();
                            // The last point is the control point and the midpoint is the end,
                            // which smooths the line: from (10,10) to (20,14) the curve ends at
                            // (15,12).
                            strokePath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                            if (InputSettings.usesAlternateStroke())
                                glowPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                            lastX = x;
                            lastY = y;

                            // Update region to redraw
                            dirtyRect.union(x - touchRadius, y - touchRadius, x + touchRadius, y + touchRadius);
                            // The rectangle grows from the down point over the whole stroke, so
                            // each redraw covers everything drawn since ACTION_DOWN.
                            invalidate(dirtyRect);
                        }
                    }
                }
                break;

        }
        // Returns true for every action so the view keeps receiving the whole gesture.
        return true;
    }
}

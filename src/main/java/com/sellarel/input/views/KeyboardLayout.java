/*
 * Lays out keyboard keys while watching their touches for handwriting. onInterceptTouchEvent and
 * onTouchEvent share the point arrays, pointCount, lastX/lastY and the drawing flag. A gesture
 * that starts inside touchArea and moves far enough within 300 ms switches into drawing mode, and
 * from then on the touches are taken from the keys. Points build a smoothed path painted over the
 * keys. On ACTION_UP they are added to an HW_Glyph as one stroke. Drawing mode and the glyph
 * persist across strokes until cancelStroke or clearStroke.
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
import android.widget.LinearLayout;

import com.sellarel.input.engine.HW_Glyph;
import com.sellarel.input.keyboard.BaseKeyboard;
import com.sellarel.input.settings.InputSettings;
import com.sellarel.input.supporter.ImeController;
import com.sellarel.input.supporter.InputMode;
import com.sellarel.input.theme.Utils;

public class KeyboardLayout extends LinearLayout {
    /**
     * Milliseconds: while not drawing, a down within this time of the previous accepted down is
     * left to the keys. useShortTimeout lowers it to 300.
     */
    private int gestureTimeout = 626;
    private ImeController imeController = null;
    private BaseKeyboard keyboard = null;
    /**
     * Collects finished strokes across gestures until clearStroke empties it.
     */
    private HW_Glyph glyph = new HW_Glyph();
    private boolean inputEnabled = true;

    /**
     * Set when a gesture qualifies as handwriting and cleared only by cancelStroke, so later
     * strokes skip the tap check.
     */
    private boolean drawing = false;

    /**
     * Points of the current stroke, capped at 2048; further moves are not recorded.
     */
    private short[] xPoints = new short[2048];
    private short[] yPoints = new short[2048];
    private int pointCount = 0;
    /**
     * Half the side of the square invalidated around each point: twice the stroke width.
     */
    private int touchRadius = 0;

    private long downTime = -1;
    private short lastX;
    private short lastY;
    private LayoutListener layoutListener = null;
    private long lastTapTime = -1;
    /**
     * Grows by union over the whole gesture and is reset on each down.
     */
    private final Rect dirtyRect = new Rect();
    /**
     * Empty until setTouchArea is called. An empty Rect contains no point, so handwriting cannot
     * start before then.
     */
    private final Rect touchArea = new Rect();
    private boolean touchInside = true;
    /**
     * Squared threshold compared with squared distances, which avoids a square root. It is reread
     * from settings at each down.
     */
    private int minSwipeDistSq = InputSettings.handwritingSensitivity * InputSettings.handwritingSensitivity;
    private Path strokePath;
    private Path glowPath;
    private Paint strokePaint;
    private Canvas offscreenCanvas;
    /**
     * Holds finished glow strokes, created at the view's size when the first stroke ends.
     */
    private Bitmap glyphCache;

    /**
     * InputSettings is initialised first when its static stroke paint is still unset, because the
     * paint is read right after. setWillNotDraw(false) makes the layout run draw, so the stroke is
     * painted.
     */
    public KeyboardLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.imeController = ImeController.getInstance();
        this.strokePath = new Path();
        this.glowPath = new Path();
        if (null == InputSettings.strokePaint) { // init insettings class
            InputSettings.getInstance(context);
        }
        this.strokePaint = InputSettings.strokePaint;
        this.offscreenCanvas = new Canvas();
        setWillNotDraw(false);
    }

    public final void setTouchArea(final int w, final int h) {
        this.touchArea.set(0, 0, w, h);
    }

    // APIs
    public final void setListener(final BaseKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    public final void setLayoutListener(final LayoutListener listener) {
        this.layoutListener = listener;
    }

    public final void setInputEnabled(final boolean enabled) {
        this.inputEnabled = enabled;
    }

    public final boolean isInputEnabled() {
        return this.inputEnabled;
    }

    /**
     * glowPath is only used by the alternate stroke style, so only then is it reset.
     */
    public final void clearStroke() {
        if (this.glyph != null) {
            this.glyph.clear();
        }
        this.strokePath.reset();
        if (InputSettings.usesAlternateStroke()) {
            this.glowPath.reset();
        }
        if (this.glyphCache != null) {
            this.glyphCache.eraseColor(Color.TRANSPARENT);
        }
        this.invalidate();
    }

    public final boolean hasStroke() {
        return this.glyph != null && this.glyph.Count > 0;
    }

    /**
     * Leaves drawing mode, so the next gesture is tested as a tap or swipe again.
     */
    public final void cancelStroke() {
        this.drawing = false;
        this.pointCount = 0;
        this.clearStroke();
    }

    /**
     * Runs after the children are drawn, so strokes appear over the keys. Cached finished glow
     * strokes go first, then the live glow, with the stroke path on top.
     */
    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        if (this.drawing) {
            if (InputSettings.usesAlternateStroke()) {
                // First draw customized stroke
                if (this.glyphCache != null && !this.glyphCache.isRecycled()) {
                    canvas.drawBitmap(this.glyphCache, 0, 0, null);
                }
                canvas.drawPath(this.glowPath, InputSettings.glowPaint);
            }

            canvas.drawPath(this.strokePath, this.strokePaint);
        }
    }

    public final HW_Glyph getGlyph() {
        return this.glyph;
    }

    public final void resetLastTap() {
        this.lastTapTime = -1;
    }

    public final void useShortTimeout() {
        this.gestureTimeout = 300;
    }

    public final void releaseBitmap() {
        if (this.glyphCache != null) {
            this.glyphCache.recycle();
        }
        this.glyphCache = null;
    }

    /**
     * Returning true takes the gesture from the children; the rest of the gesture then goes to
     * onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        if (!this.inputEnabled) {
            return false;
        }

        // In pinyin input, keyboard type 1 uses the nine-key setting and type 0 the Latin setting.
        // Every other type allows handwriting.
        if (InputMode.pinyinInput == this.imeController.getInputMode() && this.keyboard != null) {
            final boolean allowed = (1 == this.keyboard.getKeyboardType() ? InputSettings.ninePinyinHandwriting : (this.keyboard.getKeyboardType() == 0 ? InputSettings.latinPinyinHandwriting
                    : true));
            if (!allowed) {
                return false;
            }
        }

        final int action = ev.getActionMasked();
        final short x = (short) ev.getX();
        final short y = (short) ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (!this.drawing) {
                if (this.lastTapTime > 0 && System.currentTimeMillis() - this.lastTapTime < this.gestureTimeout) {
                    return false; // Ignore a tap that follows the last one too closely
                }
                this.lastTapTime = System.currentTimeMillis();
            }
            // Whether handwriting may start is fixed at touch down.
            this.touchInside = this.touchArea.contains(x, y);
            this.downTime = System.currentTimeMillis();
            this.minSwipeDistSq = InputSettings.handwritingSensitivity * InputSettings.handwritingSensitivity;
            this.xPoints[this.pointCount] = x;
            this.yPoints[this.pointCount] = y;
            this.lastX = x;
            this.lastY = y;
            this.pointCount++;

            // Prepare for drawing
            if (this.drawing) {
                // In drawing mode each new stroke starts a new subpath, so earlier strokes stay
                // visible.
                this.strokePath.moveTo(x, y);
                if (InputSettings.usesAlternateStroke()) {
                    this.glowPath.moveTo(x, y);
                }
            }
            // For a stroke width of 6 the radius is 12, so a down at (100,50) sets the rect to
            // 88,38 to 112,62.
            this.touchRadius = InputSettings.strokeWidth * 2;
            this.dirtyRect.set(x - this.touchRadius, y - this.touchRadius, x + this.touchRadius, y + this.touchRadius);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // An up reaching this method was never intercepted, so its points are dropped rather
            // than added to the glyph.
            this.pointCount = 0;
            ImeController.notifyInputFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            // Record the point unless it repeats the previous one
            if (this.pointCount < 2048) {
                // Index of the last stored point: pointCount 5 gives 4, and pointCount 0 gives 0.
                final int i = this.pointCount - 1 > 0 ? this.pointCount - 1 : 0;
                if (x != this.xPoints[i] || y != this.yPoints[i]) {
                    this.xPoints[this.pointCount] = x;
                    this.yPoints[this.pointCount] = y;
                    this.pointCount++;
                }
            }

            if (!this.drawing && this.touchInside) {
                // Check if handwriting
                final int distSq = (x - this.xPoints[0]) * (x - this.xPoints[0]) + (y - this.yPoints[0]) * (y - this.yPoints[0]);

                final long delay = System.currentTimeMillis() - this.downTime;
                if ((delay) < 300 && distSq > this.minSwipeDistSq && distSq < InputSettings.lookupLimit) {
                    ImeController.notifyInputFinished();
                    this.imeController.hideHint(0);
                    this.drawing = true;
                    // Restarts the visible path at the current point. The points already recorded
                    // stay in the arrays and still go into the glyph.
                    this.strokePath.reset();
                    this.strokePath.moveTo(x, y);
                    if (InputSettings.usesAlternateStroke()) {
                        this.glowPath.reset();
                        this.glowPath.moveTo(x, y);
                    }
                    if (this.keyboard != null) {
                        this.keyboard.flipCandidates();
                    }
                }

            }
            if (this.drawing) {
                this.imeController.cancelLongPressTimer();
            }
            if (this.lastX != x || this.lastY != y) {
                // Uses the previous point as control and the midpoint as end, which smooths the
                // line. From (10,10) to (20,30) the curve ends at (15,20).
                this.strokePath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2, (this.lastY + y) / 2);
                if (InputSettings.usesAlternateStroke()) {
                    this.glowPath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2, (this.lastY + y) / 2);
                }

                this.lastX = x;
                this.lastY = y;

                // Only dirty the area that needed to be redrawn
                this.dirtyRect.union(x - this.touchRadius, y - this.touchRadius, x + this.touchRadius, y + this.touchRadius);

                if (this.drawing) {
                    // Outside drawing mode the path is extended but not shown, since draw paints
                    // it only while drawing.
                    this.invalidate(this.dirtyRect);
                }
            }
            break;
        default:
            break;
        }
        // Keeps the gesture while drawing or while a long press is pending; otherwise the keys
        // receive it.
        return this.drawing || this.imeController.isLongPressPending();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && this.layoutListener != null) {
            this.layoutListener.onLayout2(changed, left, top, right, bottom);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final int action = ev.getAction();
        final short x = (short) ev.getX();
        final short y = (short) ev.getY();
        switch (action) {
        case MotionEvent.ACTION_UP:
            if (this.drawing) {
                // Adds the recorded points in order, and markStrokeEnd below closes them as one
                // stroke.
                for (int i = 0; i < this.pointCount; i++) {
                    if (this.glyph != null) {
                        this.glyph.addPoint(this.xPoints[i], this.yPoints[i], false);
                    }
                }
                // Special case: a stroke of a single point

                if (1 == this.pointCount) {
                    // A lone point gets a partner 2 px down and right, so (50,60) adds (52,62),
                    // giving the glyph two points and the path a visible mark.
                    this.glyph.addPoint((short) (this.xPoints[0] + 2), (short) (this.yPoints[0] + 2), false);
                    this.strokePath.quadTo(this.lastX, this.lastY, (this.lastX + x + 2) / 2, (this.lastY + y + 2) / 2);
                    if (InputSettings.usesAlternateStroke()) {
                        this.glowPath.quadTo(this.lastX, this.lastY, (this.lastX + x + 2) / 2, (this.lastY + y + 2) / 2);
                    }
                    this.dirtyRect.union(x - this.touchRadius, y - this.touchRadius, x + this.touchRadius, y + this.touchRadius);
                    this.invalidate(this.dirtyRect);
                }
                if (this.glyph != null) {
                    this.glyph.markStrokeEnd();
                }

                this.imeController.startLongPressTimer();

                // Created lazily at the view's current size.
                if (this.glyphCache == null) {
                    this.glyphCache = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                    this.offscreenCanvas.setBitmap(this.glyphCache);
                }

                if (InputSettings.usesAlternateStroke()) {
                    // Bakes the finished glow into the cache and resets the live glow path, which
                    // then holds only the next stroke. strokePath is not reset, so every stroke
                    // stays until clearStroke.
                    this.offscreenCanvas.drawPath(this.glowPath, InputSettings.glowPaint);
                }

                if (InputSettings.usesAlternateStroke()) {
                    this.glowPath.reset();
                }
            }
            // Resets the count so the next stroke fills the arrays from index 0.
            this.pointCount = 0;
            ImeController.notifyInputFinished();
            // Stroke type 3 takes a new random glow color after each stroke
            if (3 == InputSettings.strokeType) {
                InputSettings.glowPaint.setColor(Utils.getRandomNeonColor(this.getContext()));
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancelled stroke adds nothing to the glyph; its points are dropped.
            this.pointCount = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // Record the point unless it repeats the previous one
            if (this.pointCount < 2048) {
                final int i = this.pointCount - 1 > 0 ? this.pointCount - 1 : 0;
                if (x != this.xPoints[i] || y != this.yPoints[i]) {
                    this.xPoints[this.pointCount] = x;
                    this.yPoints[this.pointCount] = y;
                    this.pointCount++;
                }
            }

            if (!this.drawing && this.touchInside) {
                // Check if handwriting
                final int distSq = (x - this.xPoints[0]) * (x - this.xPoints[0]) + (y - this.yPoints[0]) * (y - this.yPoints[0]);

                final long delay = System.currentTimeMillis() - this.downTime;
                // Same handwriting test as in onInterceptTouchEvent: within 300 ms of the down,
                // above the squared sensitivity and below lookupLimit.
                if ((delay) < 300 && distSq > this.minSwipeDistSq && distSq < InputSettings.lookupLimit) {
                    ImeController.notifyInputFinished();
                    this.imeController.hideHint(0);
                    this.drawing = true;
                    this.strokePath.reset();
                    this.strokePath.moveTo(x, y);
                    if (InputSettings.usesAlternateStroke()) {
                        this.glowPath.reset();
                        this.glowPath.moveTo(x, y);
                    }
                    if (this.keyboard != null) {
                        this.keyboard.flipCandidates();
                    }
                }
            }
            if (this.drawing) {
                this.imeController.cancelLongPressTimer();
            }
            if (this.lastX != x || this.lastY != y) {
                this.strokePath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2, (this.lastY + y) / 2);
                if (InputSettings.usesAlternateStroke()) {
                    this.glowPath.quadTo(this.lastX, this.lastY, (this.lastX + x) / 2, (this.lastY + y) / 2);
                }

                this.lastX = x;
                this.lastY = y;
                // Only dirty the area that needed to be redrawn
                this.dirtyRect.union(x - this.touchRadius, y - this.touchRadius, x + this.touchRadius, y + this.touchRadius);
                // Redraws only the area the stroke has touched during this gesture.
                if (this.drawing) {
                    this.invalidate(this.dirtyRect);
                }
            }
            break;
        default:
            break;
        }
        return true;
    }
}

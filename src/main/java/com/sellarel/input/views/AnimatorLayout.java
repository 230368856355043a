/*
 * A view animator that passes every intercepted touch event to its own gesture detector, and calls
 * an optional listener after each normal layout pass. Whether to intercept is decided by the
 * detector's return value, so touches reach the children until the detector reports that it
 * handled them. The fling listener is stored here for the gesture listener that is built with this
 * layout.
 */
package com.sellarel.input.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewAnimator;

/**
 * A ViewAnimator that passes intercepted touch events to a gesture detector
 * and notifies a listener on layout.
 */
@SuppressWarnings("deprecation")
public class AnimatorLayout extends ViewAnimator {
    private LayoutListener layoutListener = null;

    private GestureDetector gestureDetector = null;
    FlingListener flingListener = null;

    public AnimatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (gestureDetector == null) {
            // This uses the GestureDetector constructor without a Context, which is deprecated,
            // hence the suppression on the class.
            gestureDetector = new GestureDetector(new AnimatorLayoutGestureListener(this, (byte) 0));
        }
    }

    public final void setFlingListener(FlingListener listener) {
        flingListener = listener;
    }

    /**
     * Set a layout listener.
     */
    public final void setLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (layoutListener != null) {
            layoutListener.onLayout2(changed, l, t, r, b);
        }
    }
}

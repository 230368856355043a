package com.sellarel.input.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Forwards only flings to the layout's fling listener; every other gesture is left unconsumed.
 */
final class AnimatorLayoutGestureListener implements GestureDetector.OnGestureListener {
  final AnimatorLayout layout;

  private AnimatorLayoutGestureListener(AnimatorLayout layout0){
    this.layout = layout0;
  }

  /**
   * The byte argument is unused; it only selects this package-visible constructor.
   */
  AnimatorLayoutGestureListener(AnimatorLayout layout0, byte ignored){
    this(layout0);
  }

  public final boolean onDown(MotionEvent e){
    return false;
  }

  public final boolean onFling(MotionEvent start, MotionEvent end, float vec_x, float vec_y){
    // Without a fling listener the fling is reported as not handled.
    return (this.layout.flingListener == null) ? false : this.layout.flingListener.onFling(start, end, vec_x, vec_y);
  }

  public final void onLongPress(MotionEvent e){
  }

  public final boolean onScroll(MotionEvent start, MotionEvent end, float d_x, float d_y){
    return false;
  }

  public final void onShowPress(MotionEvent e){
  }

  public final boolean onSingleTapUp(MotionEvent e){
    return false;
  }
}

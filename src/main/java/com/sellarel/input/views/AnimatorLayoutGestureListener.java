/*
 * Passes fling gestures from a GestureDetector to the FlingListener held by an AnimatorLayout and
 * declines every other gesture. The layout's flingListener is read on each fling, so it can be set
 * or cleared at any time; while it is null, a fling reports false.
 */
package com.sellarel.input.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class AnimatorLayoutGestureListener implements GestureDetector.OnGestureListener {
  final AnimatorLayout layout;

  private AnimatorLayoutGestureListener(AnimatorLayout layout){
    this.layout = layout;
  }

  /**
   * The byte argument is unused; this constructor gives package callers a way in, since the
   * one-argument constructor is private.
   */
  AnimatorLayoutGestureListener(AnimatorLayout layout, byte ignored){
    this(layout);
  }

  public final boolean onDown(MotionEvent e){
    return false;
  }

  public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY){
    return (this.layout.flingListener == null) ? false : this.layout.flingListener.onFling(start, end, velocityX, velocityY);
  }

  public final void onLongPress(MotionEvent e){
  }

  public final boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY){
    return false;
  }

  public final void onShowPress(MotionEvent e){
  }

  public final boolean onSingleTapUp(MotionEvent e){
    return false;
  }
}

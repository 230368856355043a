/*
 * Receives a fling's start and end events and velocities; its return value becomes the gesture's
 * handled result.
 */
package com.sellarel.input.views;

import android.view.MotionEvent;

public interface FlingListener {
	public boolean onFling(MotionEvent start, MotionEvent end, float velocityX,
			float velocityY);
}

/*
 * Moves the intro forward: the clicked view's Integer tag holds its page index, and the last page
 * finishes the activity instead of showing another.
 */
package com.sellarel.input.settings;

import android.view.View;

final class IntroNextClickListener implements View.OnClickListener {
  final IntroduceActivity activity;

  IntroNextClickListener (IntroduceActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    final int index = (Integer)v.getTag();
    
    if (index == IntroduceActivity.introImages.length - 1) {
      this.activity.finish();
    } else {
      IntroduceActivity.showPage(activity, index + 1);
    }
  }
}

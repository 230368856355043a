/*
 * Shows the intro page whose index the clicked view carries as its Integer tag.
 */
package com.sellarel.input.settings;

import android.view.View;

final class IntroPageClickListener implements View.OnClickListener {
  final IntroduceActivity activity;

  IntroPageClickListener (IntroduceActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    final int index = (Integer)v.getTag();
    IntroduceActivity.showPage(activity, index);
  }
}

/*
 * Feeds the intro ViewPager one clickable ImageView per entry of IntroduceActivity.introImages
 * through the older View-container PagerAdapter callbacks. Each page view is also its own key
 * object, and since destroyItem does nothing, created pages stay attached to the pager.
 */
package com.sellarel.input.settings;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

final class IntroPagerAdapter extends PagerAdapter {
  final IntroduceActivity activity;

  IntroPagerAdapter (IntroduceActivity activity) {
    this.activity = activity;
  }

  public final void destroyItem(View container, int position, Object object) {
  }

  public final void finishUpdate(View container) {
  }

  public final int getCount() {
    return IntroduceActivity.introImages.length;
  }

  public final Object instantiateItem (View container, int position) {
    View view;

    if (position >= 0 && position < IntroduceActivity.introImages.length) {
      final ViewPager pager = (ViewPager)container;
      // Reuses whatever child sits at this index, which matches the page only while children were
      // added in page order.
      view = pager.getChildAt(position);

      if (null == view) {
        final ImageView image = new ImageView(activity);
        image.setImageResource(IntroduceActivity.introImages[position]);
        // Page index that the activity's navigation listener reads back.
        image.setTag(position);

        image.setOnClickListener(activity.navClickListener);

        view = image;
        pager.addView(view);
      }
    } else {
      // Out-of-range positions yield null.
      view = null;
    }

    return view;
  }

  public final boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  public final void restoreState(Parcelable state, ClassLoader loader) {
  }

  public final Parcelable saveState() {
    return null;
  }

  public final void startUpdate(View container) {
  }
}

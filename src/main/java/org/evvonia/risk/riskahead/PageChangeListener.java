/*
 * Forwards each page selection of a ViewPager to SubscriptionsActivity.onPageChanged, passing the
 * new page index. Scroll progress and scroll-state changes are ignored.
 */
package org.evvonia.risk.riskahead;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
  final SubscriptionsActivity activity;

  PageChangeListener(SubscriptionsActivity subscriptionsActivity) {
    this.activity = subscriptionsActivity;
  }

  @Override
  public void onPageSelected(int position) {
    this.activity.onPageChanged(position);
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }
}

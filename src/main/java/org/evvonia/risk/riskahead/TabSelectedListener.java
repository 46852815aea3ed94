/*
 * Keeps a ViewPager in step with a TabLayout. Selecting a tab moves the pager to the page with the
 * same index, while unselecting or reselecting a tab does nothing.
 */
package org.evvonia.risk.riskahead;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {
  final ProfileActivity activity;
  final ViewPager pager;

  TabSelectedListener(ProfileActivity profileActivity, ViewPager pager) {
    this.activity = profileActivity;
    this.pager = pager;
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // Tab order must match page order, so selecting tab 2 shows page 2.
    this.pager.setCurrentItem(tab.getPosition());
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {
  }
}

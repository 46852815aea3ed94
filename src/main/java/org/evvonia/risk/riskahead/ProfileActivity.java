package org.evvonia.risk.riskahead;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.evvonia.risk.riskahead.adapter.TabPagerAdapter;
import org.evvonia.risk.riskahead.helper.BaseActivity;

/**
 * The profile of one user in tabs. The MESSAGE extra names another user's uid; without it (or
 * with the viewer's own uid) the viewer's own profile shows stats, top 10 and reports, while
 * another user's profile shows only stats and reports.
 */
public class ProfileActivity extends BaseActivity {

  @Override protected int getLayoutResId() {
    return R.layout.activity_profile;
  }

  @Override protected String getScreenTitle() {
    return getResources().getString(R.string.title_activity_profile);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    verifySessionAndNetwork();

    String ownUid = userDetails.get("uid");
    String message = getIntent().getStringExtra("org.evvonia.risk.riskahead.MESSAGE");
    boolean own = message == null || message.equals(ownUid);

    TabLayout tabLayout = findViewById(R.id.tab_profile);
    if (own) {
      tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_profile_stats));
      tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_profile_top10));
      tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_profile_reports));
    } else {
      tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_profile_stats_someone));
      tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_profile_reports_someone));
    }

    // The tab count is the adapter's page type: 3 with the top 10 page, 2 without it.
    ViewPager pager = findViewById(R.id.pager_profile);
    pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(),
        own ? ownUid : message));
    pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    tabLayout.addOnTabSelectedListener(new TabSelectedListener(this, pager));
  }
}

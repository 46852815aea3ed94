package org.evvonia.risk.riskahead.adapter;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.evvonia.risk.riskahead.fragment.IncidentListFragment;
import org.evvonia.risk.riskahead.fragment.ProfileStatsFragment;
import org.evvonia.risk.riskahead.fragment.Top10Fragment;

/**
 * Adapter to manage tabs
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Sets both the tab count and the layout. 2 gives profile stats then incidents, and 3 puts the
     * top-10 list between them. Any other value produces no fragments.
     */
    private int pageType;
    private String uid;

    /**
     * Constructor for the TabPagerAdapter
     *
     * @param fm        The FragmentManager
     * @param pageType  determines how many tabs are being used
     * @param uid       the uid of the user
     */
    public TabPagerAdapter(FragmentManager fm, int pageType, String uid) {
        super(fm);
        this.pageType = pageType;
        this.uid = uid;
    }


    /**
     * Returns a {@link androidx.fragment.app.Fragment} for tab items.
     * A {@link ProfileStatsFragment} is returned for the first tab.
     *
     * @param position index of the tab
     * @return the correct {@link androidx.fragment.app.Fragment}
     */
    @Override
    public Fragment getItem(int position) {
        // Stays null when pageType is neither 2 nor 3, or when the position is past the last tab
        // of the chosen layout.
        Fragment fragment = null;

        if (pageType == 2) {

            switch (position) {

                // First Page -----------------------------
                case 0:
                    fragment = createProfileStatsFragment(uid);
                    break;

                // Second Page ----------------------------
                case 1:
                    fragment = createIncidentListFragment(uid);
                    break;

            }
        } else if (pageType == 3) {

            switch(position) {

                // First Page -----------------------------
                case 0:
                    fragment = createProfileStatsFragment(uid);
                    break;

                // Second Page ----------------------------
                case 1:
                    // Created without arguments, so unlike the other two pages it receives no uid.
                    fragment = new Top10Fragment();
                    break;

                // Third Page -----------------------------
                case 2:
                    fragment = createIncidentListFragment(uid);
                    break;
            }
        }

        return fragment;
    }


    /**
     * Creates and returns a {@link androidx.fragment.app.Fragment}
     *
     * @param uid   the uid of the user
     * @return a {@link ProfileStatsFragment}
     */
    private static Fragment createProfileStatsFragment(String uid) {
        // The uid travels in the arguments bundle, which Android keeps when it recreates the
        // fragment.
        Fragment fragment = new ProfileStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Creates and returns a {@link androidx.fragment.app.Fragment}
     *
     * @param uid   the uid of the user
     * @return  a {@link IncidentListFragment}
     */
    private static Fragment createIncidentListFragment(String uid) {
        // Returns the incident list page, with the same uid argument as the stats page.
        Fragment fragment = new IncidentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * getCount function which returns number of tabs
     *
     * @return  number of tabs
     */
    @Override
    public int getCount() {
        // The tab count is pageType itself, so every position below it gets a fragment only when
        // pageType is 2 or 3.
        return  pageType;
    }
}

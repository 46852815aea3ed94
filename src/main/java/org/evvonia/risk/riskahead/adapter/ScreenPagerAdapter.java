package org.evvonia.risk.riskahead.adapter;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.evvonia.risk.riskahead.fragment.SubscriptionItemFragment;

/**
 * Adapter to manage tabs
 */
public class ScreenPagerAdapter extends FragmentPagerAdapter {

    private int pageCount;
    /**
     * Each page's fragment is created on first request and then kept. Later calls for the same
     * position return the same instance.
     */
    private SubscriptionItemFragment firstFragment;
    private SubscriptionItemFragment secondFragment;


    /**
     * Constructor for the ScreenPagerAdapter
     *
     * @param fragManager   The FragmentManager
     * @param pageCount     determines how many tabs are being used
     */
    public ScreenPagerAdapter(FragmentManager fragManager, int pageCount) {
        super(fragManager);
        this.pageCount = pageCount;
    }


    /**
     * Returns a {@link androidx.fragment.app.Fragment} for tab items.
     * A {@link SubscriptionItemFragment} is returned for both of the tabs.
     *
     * @param position index of the tab
     * @return the correct {@link androidx.fragment.app.Fragment}
     */
    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        switch(position) {

            // First Page
            case 0:
                if (firstFragment == null) {
                    firstFragment = new SubscriptionItemFragment();
                }
                fragment = firstFragment;
                break;

            // Second Page
            case 1:
                if (secondFragment == null) {
                    secondFragment = new SubscriptionItemFragment();
                }
                fragment = secondFragment;
                break;

            // Only positions 0 and 1 have pages, so pageCount must not exceed 2, or the extra
            // positions get null.
            default:
                fragment = null;
                break;

        }
        return fragment;
    }


    /**
     * getCount function which returns number of tabs
     *
     * @return number of tabs
     */
    @Override
    public int getCount() {
        // Returned as given to the constructor. It is not checked against the two pages this adapter
        // can supply.
        return pageCount;
    }
}

/*
 * Supplies the pages for a profile screen's tab pager. It shows a statistics page and a report
 * list page for the given user, with a top-10 page between them when three tabs are requested. The
 * statistics and report list pages are built by static factories that put the user ID into the
 * fragment's arguments under "uid", and those fragments read it back when they create their views.
 */
package org.evvonia.risk.riskahead.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.evvonia.risk.riskahead.fragment.ProfileStatisticsFragment;
import org.evvonia.risk.riskahead.fragment.ReportListFragment;
import org.evvonia.risk.riskahead.fragment.Top10Fragment;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;
    String userID;

    public ProfilePagerAdapter(FragmentManager fm, int NumOfTabs, String userID) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.userID = userID;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        Fragment returnFragment = null;
        // Only tab counts of 2 and 3 are handled; any other count, or a position outside the
        // chosen layout, makes this return null.
        if(mNumOfTabs == 2){
            switch (position) {
                case 0:
                    returnFragment = newProfileStatisticsInstance(userID);
                    break;
                case 1:
                    returnFragment = newReportListInstance(userID);
                    break;
                default:
                    return fragment;
            }
        }else if(mNumOfTabs == 3){

            switch (position) {
                case 0:
                    returnFragment = newProfileStatisticsInstance(userID);
                    break;
                case 1:
                    // With three tabs the top-10 page sits at position 1, so the report list moves
                    // to position 2.
                    returnFragment = new Top10Fragment();
                    break;
                case 2:
                    returnFragment = newReportListInstance(userID);
                    break;
                default:
                    return fragment;
            }
        }

        fragment = returnFragment;

        return fragment;
    }

    public static Fragment newProfileStatisticsInstance(String uid){
        ProfileStatisticsFragment myFragment = new ProfileStatisticsFragment();

        Bundle args = new Bundle();
        // The "uid" key must match the one both fragments read; when the value is null they fall
        // back to the logged-in user's ID.
        args.putString("uid", uid);
        myFragment.setArguments(args);
        return myFragment;
    }

    public static Fragment newReportListInstance(String uid){
        ReportListFragment myFragment = new ReportListFragment();

        Bundle args = new Bundle();
        args.putString("uid", uid);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public int getCount() {
        // Must agree with the switch in getItem, since the pager asks for every position below
        // this count.
        return mNumOfTabs;
    }
}

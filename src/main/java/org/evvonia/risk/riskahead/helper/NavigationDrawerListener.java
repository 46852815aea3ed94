package org.evvonia.risk.riskahead.helper;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.mikepenz.materialdrawer.Drawer;

/**
 * Drawer Listener, restores the screen title when the drawer is closed
 */
class NavigationDrawerListener implements Drawer.OnDrawerListener {

    final BaseActivity activity;

    /**
     * Constructor NavigationDrawerListener
     *
     * @param activity Base Activity
     */
    NavigationDrawerListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Of the three callbacks only onDrawerClosed acts: it puts the activity's screen title back on the action
     * bar.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Without an action bar the title is left unchanged.
        if (actionBar != null) {
            actionBar.setTitle(activity.getScreenTitle());
        }
    }
}

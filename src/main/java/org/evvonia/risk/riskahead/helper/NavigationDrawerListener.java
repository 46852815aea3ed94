package org.evvonia.risk.riskahead.helper;

import android.view.View;

import androidx.appcompat.app.a_2;

import c.b.c.k;

/**
 * Drawer Listener, restores the screen title when the drawer is closed
 */
class NavigationDrawerListener implements k.c_2 {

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
    public void a(View drawerView) {
    }

    @Override
    public void a(View drawerView, float slideOffset) {
    }

    /**
     * Of the three callbacks only b acts: it puts the activity's screen title back on the action
     * bar.
     */
    @Override
    public void b(View drawerView) {
        a_2 actionBar = activity.getSupportActionBar();
        // Without an action bar the title is left unchanged.
        if (actionBar != null) {
            actionBar.a(activity.getScreenTitle());
        }
    }
}

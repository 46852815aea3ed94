package org.evvonia.risk.riskahead.helper;

import com.google.android.gms.ads.AdListener;

/**
 * Requests a new ad after an ad was closed
 */
class AdCloseListener extends AdListener {
    /**
     * Each closed ad calls loadAdRequest on this activity, so another ad is always requested.
     */
    final BaseActivity activity;

    /**
     * AdCloseListener(...) Constructor
     *
     * @param activity Base activity
     */
    AdCloseListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        // Load the next ad
        activity.loadAdRequest();
    }
}

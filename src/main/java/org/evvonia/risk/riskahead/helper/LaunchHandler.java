/*
 * Called on each launch with the host activity; it keeps its count and flag in a private
 * preference file and builds the dialog itself. The count grows only while the never flag is
 * unset. Once it has reached the threshold, the dialog comes back on every launch until one of its
 * three buttons resets the count or sets the flag.
 */
package org.evvonia.risk.riskahead.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.evvonia.risk.riskahead.R;

/**
 * Counts the app's launches and, past LAUNCHES_UNTIL_PROMPT, offers to rate the app in the store:
 * "rate" opens market://details?id=APP_PNAME, "later" starts the count again, "never" stops the
 * prompt for good.
 */
public class LaunchHandler {
    static final String PREF_NAME = "apprater";
    static final String KEY_LAUNCH_COUNT = "launch_count";
    static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
    static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void onLaunch(BaseActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        // A missing count reads as 0, so the first launch stores 1 and the seventh launch is the
        // first to show the dialog.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(activity, prefs);
        }
    }

    private static void showRateDialog(BaseActivity activity, SharedPreferences prefs) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.txt_rate_title)
                .setMessage(R.string.txt_rate_message)
                .setPositiveButton(R.string.txt_rate_now, (dialog, which) -> {
                    // The flag is set before the store opens, so no later launch counts again.
                    prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.APP_PNAME)));
                })
                .setNeutralButton(R.string.txt_rate_later, (dialog, which) -> prefs.edit().putLong(KEY_LAUNCH_COUNT, 0).apply())
                .setNegativeButton(R.string.txt_rate_never, (dialog, which) -> prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply())
                .show();
    }
}

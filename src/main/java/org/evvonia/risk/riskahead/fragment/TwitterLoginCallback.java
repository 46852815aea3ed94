/*
 * Handles the result of a Twitter login for TwitterButtonFragment. On success it stores the
 * session on the fragment and passes four values to LoginActivity.socialLogin: the numeric user id
 * as text, the provider name "twitter", the screen name and an empty string. On failure it logs
 * and shows a toast.
 */
package org.evvonia.risk.riskahead.fragment;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import org.evvonia.risk.riskahead.LoginActivity;

class TwitterLoginCallback extends Callback<TwitterSession> {
    final TwitterButtonFragment fragment;

    TwitterLoginCallback(TwitterButtonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void success(Result<TwitterSession> result) {
        Log.e("Debug", "onSuccess wird ausgeführt");

        // Stored on the fragment first, because the following call reads the id and name back from
        // that field.
        this.fragment.twitterSession = result.data;


        ((LoginActivity) this.fragment.getActivity()).socialLogin(Long.toString(this.fragment.twitterSession.getUserId()), "twitter", this.fragment.twitterSession.getUserName(), "");
    }

    @Override
    public void failure(TwitterException exception) {
        // Logged under the fragment's tag, so it appears alongside the fragment's other entries.
        Crashlytics.log(Log.ERROR, TwitterButtonFragment.logTag, "onFailure wird ausgeführt: " + exception);
        this.fragment.showToast("Could not log in with Twitter. Please use E-Mail instead or try again later.");
    }
}

/*
 * Forwards the outcome of a Facebook login to FacebookButtonFragment. A success hands the access
 * token to the fragment's onFacebookLoginSuccess. A cancel or an error shows a toast pointing the
 * user to e-mail login. The toast needs the host activity, cast to LoginActivity; when the
 * fragment has none, only a Crashlytics entry is written.
 */
package org.evvonia.risk.riskahead.fragment;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.evvonia.risk.riskahead.LoginActivity;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final FacebookButtonFragment owner;

    FacebookLoginCallback(FacebookButtonFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        owner.onFacebookLoginSuccess(loginResult.getAccessToken());
    }

    @Override
    public void onCancel() {
        Log.d("FB", "OnCancel");
        // getActivity() returns null once the fragment is detached, so it is checked before
        // showing the toast.
        LoginActivity parent = (LoginActivity) owner.getActivity();
        if(parent != null) {
            parent.showToast("Facebook LogIn canceled. Please use E-Mail instead.");
        }
        else {
            Crashlytics.log(Log.ERROR, FacebookButtonFragment.TAG, "Could not get activity for showing onCancel message");
        }
    }

    @Override
    public void onError(FacebookException error) {
        Log.d("FB", "OnError: "+error.toString());
        LoginActivity parent = (LoginActivity) owner.getActivity();
        if(parent != null) {
            parent.showToast("Could not log in with Facebook. Please use E-Mail instead or try again later.");
        }
        else {
            Crashlytics.log(Log.ERROR, FacebookButtonFragment.TAG, "Could not get activity for showing onError message");
        }
    }
}

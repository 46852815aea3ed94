package org.evvonia.risk.riskahead.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

/**
 * The Twitter sign-in button of the login screen (container frag_login_btnTW). Its callback keeps
 * the session here and hands the account to the host's socialLogin.
 */
public class TwitterButtonFragment extends Fragment {
    static final String logTag = TwitterButtonFragment.class.getSimpleName();
    TwitterSession twitterSession;

    /**
     * Implemented by the host activity: goes on with a signed-in social account.
     */
    public interface TwitterLoginCallback {
        void socialLogin(String id, String provider, String username, String email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TwitterLoginButton loginButton = new TwitterLoginButton(getActivity());
        loginButton.setCallback(new org.evvonia.risk.riskahead.fragment.TwitterLoginCallback(this));
        return loginButton;
    }

    void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}

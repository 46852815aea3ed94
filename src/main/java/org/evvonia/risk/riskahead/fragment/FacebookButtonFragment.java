package org.evvonia.risk.riskahead.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.login.widget.LoginButton;

/**
 * The Facebook sign-in button of the login screen (container frag_login_btnFB). After a sign-in
 * it reads the account's name and e-mail and hands them to the host's socialLogin.
 */
public class FacebookButtonFragment extends Fragment {
    static final String TAG = FacebookButtonFragment.class.getSimpleName();
    private CallbackManager callbackManager;

    /**
     * Implemented by the host activity: goes on with a signed-in social account.
     */
    public interface FacebookLoginCallback {
        void socialLogin(String id, String provider, String username, String email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = new LoginButton(getActivity());
        loginButton.setReadPermissions("public_profile", "email");
        loginButton.registerCallback(callbackManager, new org.evvonia.risk.riskahead.fragment.FacebookLoginCallback(this));
        return loginButton;
    }

    void onFacebookLoginSuccess(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            if (getActivity() != null) {
                ((FacebookLoginCallback) getActivity()).socialLogin(accessToken.getUserId(), "facebook",
                        object.optString("name"), object.optString("email"));
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

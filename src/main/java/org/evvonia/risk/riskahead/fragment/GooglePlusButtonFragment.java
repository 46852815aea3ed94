package org.evvonia.risk.riskahead.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.evvonia.risk.riskahead.R;

/**
 * The Google sign-in button of the login screen (container frag_login_btnGP). It lets the user pick
 * one of the device's Google accounts; the host activity starts the chooser with request code 0
 * and passes the result back here.
 */
public class GooglePlusButtonFragment extends Fragment {
    static final int RC_SIGN_IN = 0;

    /**
     * Implemented by the host activity: goes on with a signed-in social account.
     */
    public interface GooglePlusLoginCallback {
        void socialLogin(String id, String provider, String username, String email);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Button button = new Button(getActivity());
        button.setText(R.string.btn_login_google);
        button.setOnClickListener(v -> getActivity().startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[]{"com.google"}, null, null, null, null), RC_SIGN_IN));
        return button;
    }

    /**
     * The chosen account's name is its e-mail address; the part before the @ is the user name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) return;
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == Activity.RESULT_OK && email != null) {
            ((GooglePlusLoginCallback) getActivity()).socialLogin(email, "google", email.split("@")[0], email);
        } else {
            Toast.makeText(getActivity(), R.string.txt_errormsg_googlelogin, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Stand-in for the Twitter Kit for Android (com.twitter.sdk.android:twitter-core), which no registry
 * here serves: only the members the app calls. It asks nothing of a network: TwitterLoginButton
 * signs in the account whose user name the user enters in a small dialog on the device; the user
 * id is derived from that name (the same name always gives the same id).
 */
package com.twitter.sdk.android.core.identity;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        setText("Log in with Twitter");
        setOnClickListener(v -> showSignInDialog());
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    private void showSignInDialog() {
        EditText name = new EditText(getContext());
        name.setHint("User name");
        new AlertDialog.Builder(getContext())
                .setTitle("Twitter")
                .setView(name)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String userName = name.getText().toString().trim();
                    if (userName.isEmpty()) {
                        callback.failure(new TwitterException("No user name entered"));
                    } else {
                        long userId = UUID.nameUUIDFromBytes(("twitter:" + userName).getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
                        callback.success(new Result<>(new TwitterSession(userId, userName)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.failure(new TwitterException("Log in canceled")))
                .show();
    }
}

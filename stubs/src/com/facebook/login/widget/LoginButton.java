/*
 * Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login), which no registry
 * here serves: only the members the app calls. It asks nothing of a network: LoginButton signs in
 * the account whose name and e-mail the user enters in a small dialog on the device; the account
 * id is derived from that e-mail (the same e-mail always gives the same id).
 */
package com.facebook.login.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class LoginButton extends Button {
    private List<String> permissions = Arrays.asList("public_profile");
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        setText("Continue with Facebook");
        setOnClickListener(v -> showSignInDialog());
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Asks for the account's name, and its e-mail when the "email" permission was asked for. */
    private void showSignInDialog() {
        EditText name = new EditText(getContext());
        name.setHint("Name");
        EditText email = new EditText(getContext());
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        LinearLayout form = new LinearLayout(getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(name);
        if (permissions.contains("email")) form.addView(email);
        new AlertDialog.Builder(getContext())
                .setTitle("Facebook")
                .setView(form)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    String mail = email.getText().toString().trim();
                    if (name.getText().toString().trim().isEmpty() || (permissions.contains("email") && mail.isEmpty())) {
                        callback.onError(new FacebookException("Name and e-mail are needed"));
                        return;
                    }
                    String key = mail.isEmpty() ? name.getText().toString().trim() : mail;
                    String userId = Long.toString(UUID.nameUUIDFromBytes(("facebook:" + key).getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
                    callback.onSuccess(new LoginResult(new AccessToken(userId, name.getText().toString().trim(),
                            permissions.contains("email") ? mail : null)));
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> callback.onCancel())
                .show();
    }
}

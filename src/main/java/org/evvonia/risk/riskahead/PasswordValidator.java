/*
 * Rejects passwords shorter than five characters by setting an error on the input layout, and
 * turns the layout's error display off once the length reaches five.
 */
package org.evvonia.risk.riskahead;

import android.content.Context;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.evvonia.risk.riskahead.helper.BaseTextValidator;

class PasswordValidator extends BaseTextValidator {

    PasswordValidator(LoginActivity activity, TextView view, TextInputLayout layout, Context ctx) {
        super(view, layout, ctx);
        this.activity = activity;
    }

    final LoginActivity activity;

    @Override
    public void validate(TextView textView, TextInputLayout inputLayout, String text) {
        // No trimming here, unlike the free-text check, so five spaces pass.
        if (text.length() < 5) {
            inputLayout.setError(activity.getString(R.string.error_password));
        } else {
            inputLayout.setErrorEnabled(false);
        }
    }
}

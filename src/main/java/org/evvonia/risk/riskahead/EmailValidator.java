/*
 * Checks a text input against Android's built-in email address pattern, showing the activity's
 * email error string on the layout when the whole text doesn't match and disabling the error
 * display when it does.
 */
package org.evvonia.risk.riskahead;

import android.content.Context;
import android.util.Patterns;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.evvonia.risk.riskahead.helper.BaseTextValidator;

class EmailValidator extends BaseTextValidator {

    EmailValidator(LoginActivity activity, TextView view, TextInputLayout layout, Context ctx) {
        super(view, layout, ctx);
        this.activity = activity;
    }

    final LoginActivity activity;

    @Override
    public void validate(TextView textView, TextInputLayout inputLayout, String text) {
        if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            inputLayout.setError(activity.getString(R.string.error_email));
        } else {
            inputLayout.setErrorEnabled(false);
        }
    }
}

/*
 * Flags a text input whose content has fewer than five non-whitespace-trimmed characters by
 * setting the layout's error text from the activity's strings; otherwise clears the error state
 * entirely.
 */
package org.evvonia.risk.riskahead;

import android.content.Context;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.evvonia.risk.riskahead.helper.BaseTextValidator;

class AnyTextValidator extends BaseTextValidator {

    AnyTextValidator(LoginActivity activity, TextView view, TextInputLayout layout, Context ctx) {
        super(view, layout, ctx);
        this.activity = activity;
    }

    final LoginActivity activity;

    @Override
    public void validate(TextView textView, TextInputLayout inputLayout, String text) {
        // Trimming first means leading and trailing spaces don't count, so "  abc  " has length 3
        // and fails.
        if (text.trim().length() < 5) {
            inputLayout.setError(activity.getString(R.string.error_anytext));
        } else {
            inputLayout.setErrorEnabled(false);
        }
    }
}

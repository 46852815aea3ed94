/*
 * Checks the registration e-mail field against the platform's e-mail pattern. It shows the
 * error_email message on the input layout while the text does not match, and clears it once it
 * does.
 */
package org.evvonia.risk.riskahead;

import android.content.Context;
import android.util.Patterns;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.evvonia.risk.riskahead.helper.BaseTextValidator;

/**
 * Checks the registration e-mail field against the platform's e-mail pattern.
 */
class RegisterEmailValidator extends BaseTextValidator {
  final LoginActivity activity;

  RegisterEmailValidator(LoginActivity activity, TextView view, TextInputLayout inputLayout, Context context) {
    super(view, inputLayout, context);
    this.activity = activity;
  }

  @Override public void validate(TextView textView, TextInputLayout inputLayout, String text) {
    if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
      inputLayout.setError(activity.getString(R.string.error_email));
    } else {
      // Disabling the error state removes a message left by an earlier failed check.
      inputLayout.setErrorEnabled(false);
    }
  }
}

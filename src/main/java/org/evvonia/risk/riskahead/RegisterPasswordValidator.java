/*
 * Marks the registration password field with the error_password message while its text is shorter
 * than five characters, and clears the error otherwise.
 */
package org.evvonia.risk.riskahead;

import android.content.Context;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.evvonia.risk.riskahead.helper.BaseTextValidator;

class RegisterPasswordValidator extends BaseTextValidator {
  final LoginActivity activity;

  RegisterPasswordValidator(LoginActivity activity, TextView view, TextInputLayout inputLayout, Context context) {
    super(view, inputLayout, context);
    this.activity = activity;
  }

  @Override public void validate(TextView textView, TextInputLayout inputLayout, String text) {
    // Every character counts, spaces included: "abcd" (4) fails and "abcde" (5) passes.
    if (text.length() < 5) {
      inputLayout.setError(activity.getString(R.string.error_password));
    } else {
      inputLayout.setErrorEnabled(false);
    }
  }
}

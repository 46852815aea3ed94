package org.evvonia.risk.riskahead.helper;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.Toast;

import org.evvonia.risk.riskahead.R;

/**
 * EditTextPreference of settings.xml that refuses an invalid value by the rules of the login
 * screen's validators: an e-mail field (inputType textEmailAddress) must match the platform's
 * e-mail pattern, any other field needs at least 5 characters after trimming. A refused value
 * never reaches the change listener and is not stored.
 */
public class ValidatedEditTextPreference extends EditTextPreference {

    public ValidatedEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isEmailField() {
        return (getEditText().getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        String text = newValue.toString();
        if (isEmailField() ? !Patterns.EMAIL_ADDRESS.matcher(text).matches() : text.trim().length() < 5) {
            Toast.makeText(getContext(), isEmailField() ? R.string.error_email : R.string.error_anytext, Toast.LENGTH_LONG).show();
            return false;
        }
        return super.callChangeListener(newValue);
    }
}

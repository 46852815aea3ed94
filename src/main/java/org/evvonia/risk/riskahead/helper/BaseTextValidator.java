package org.evvonia.risk.riskahead.helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * TextWatcher for an input field inside a TextInputLayout: after every change of the text it runs
 * the subclass's validate on the field's current text, which sets or clears the layout's error.
 */
public abstract class BaseTextValidator implements TextWatcher {
    private final TextView textView;
    private final TextInputLayout inputLayout;

    public BaseTextValidator(TextView textView, TextInputLayout inputLayout, Context context) {
        this.textView = textView;
        this.inputLayout = inputLayout;
    }

    public abstract void validate(TextView textView, TextInputLayout inputLayout, String text);

    @Override
    public final void afterTextChanged(Editable s) {
        validate(textView, inputLayout, textView.getText().toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Validation looks at the finished text only (afterTextChanged).
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Validation looks at the finished text only (afterTextChanged).
    }
}

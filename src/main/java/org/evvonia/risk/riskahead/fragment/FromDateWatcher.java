package org.evvonia.risk.riskahead.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the time page's validity whenever the picked date text of its field changes.
 */
class FromDateWatcher implements TextWatcher {
    final ReportTimeFragment owner;

    FromDateWatcher(ReportTimeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.updateSubmitState();
    }
}

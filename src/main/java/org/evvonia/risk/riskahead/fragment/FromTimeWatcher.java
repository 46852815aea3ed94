package org.evvonia.risk.riskahead.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the time page's validity whenever the picked time text of its field changes.
 */
class FromTimeWatcher implements TextWatcher {
    final ReportTimeFragment owner;

    FromTimeWatcher(ReportTimeFragment owner) {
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

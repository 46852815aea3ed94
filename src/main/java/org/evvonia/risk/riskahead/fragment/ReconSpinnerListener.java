/*
 * Reacts to selections in the recon spinner of ReportDetailsFragment. Position 5 shows the owner's
 * reconOther text field and positions 1 to 4 hide it. After any selection it asks the owner to
 * recompute validity, working directly on the owner's package-visible fields.
 */
package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

class ReconSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ReportDetailsFragment owner;

    ReconSpinnerListener(ReportDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        // Position 0, or any position above 5, matches no case and leaves the field as it was;
        // e.g. choosing 5 and then 0 keeps the field shown.
        switch(position) {
            case 1:
                this.owner.reconOther.setVisibility(View.INVISIBLE);
                break;
            case 2:
                this.owner.reconOther.setVisibility(View.INVISIBLE);
                break;
            case 3:
                this.owner.reconOther.setVisibility(View.INVISIBLE);
                break;
            case 4:
                this.owner.reconOther.setVisibility(View.INVISIBLE);
                break;
            case 5:
                this.owner.reconOther.setVisibility(View.VISIBLE);
                break;
        }

        // Runs for every position, including 0, so the host's validity flag follows each change.
        this.owner.updateValidity();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

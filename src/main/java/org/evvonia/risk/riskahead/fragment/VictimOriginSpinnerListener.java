/*
 * Drives the victim-origin spinner of VictimOriginFragment. Position 5 shows the owner's
 * otherEditText field and positions 1 to 4 hide it. Every selection then triggers the owner's
 * validity check, using the owner's package-visible members directly.
 */
package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

class VictimOriginSpinnerListener implements AdapterView.OnItemSelectedListener {
    final VictimOriginFragment owner;

    VictimOriginSpinnerListener(VictimOriginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        // Position 0, or any position above 5, matches no case and leaves the field as it was;
        // e.g. choosing 5 and then 0 keeps it shown.
        switch(position) {
            case 1:
                this.owner.otherEditText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                this.owner.otherEditText.setVisibility(View.INVISIBLE);
                break;
            case 3:
                this.owner.otherEditText.setVisibility(View.INVISIBLE);
                break;
            case 4:
                this.owner.otherEditText.setVisibility(View.INVISIBLE);
                break;
            case 5:
                this.owner.otherEditText.setVisibility(View.VISIBLE);
                break;
        }

        // Runs for every position, so the host's validity follows each change.
        this.owner.updateValidity();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

/*
 * Drives the suspect-vehicle spinner of ReportDetailsFragment. Position 7 shows the owner's
 * suspectVehicleOther field and positions 1 to 6 hide it. Every selection then triggers the
 * owner's validity check, working directly on the owner's package-visible members.
 */
package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

class SuspectVehicleSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ReportDetailsFragment owner;

    SuspectVehicleSpinnerListener(ReportDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        // Position 0, or any position above 7, matches no case and leaves the field as it was;
        // e.g. choosing 7 and then 0 keeps it visible.
        switch(position) {
            case 1:
                this.owner.suspectVehicleOther.setVisibility(View.INVISIBLE);
                break;
            case 2:
                this.owner.suspectVehicleOther.setVisibility(View.INVISIBLE);
                break;
            case 3:
                this.owner.suspectVehicleOther.setVisibility(View.INVISIBLE);
                break;
            case 4:
                this.owner.suspectVehicleOther.setVisibility(View.INVISIBLE);
                break;
            case 5:
                this.owner.suspectVehicleOther.setVisibility(View.INVISIBLE);
                break;
            case 6:
                this.owner.suspectVehicleOther.setVisibility(View.INVISIBLE);
                break;
            case 7:
                this.owner.suspectVehicleOther.setVisibility(View.VISIBLE);
                break;
        }

        // Always called, so the host's validity follows each change, including a return to
        // position 0.
        this.owner.updateValidity();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

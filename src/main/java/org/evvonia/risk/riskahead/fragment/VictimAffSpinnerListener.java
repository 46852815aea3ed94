/*
 * Drives the victim-belongings spinner of ReportDetailsFragment. Position 7 shows the owner's
 * victimAffOther field and positions 1 to 6 hide it. Each selection then asks the owner to recheck
 * validity, writing straight to the owner's package-visible field.
 */
package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

class VictimAffSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ReportDetailsFragment owner;

    VictimAffSpinnerListener(ReportDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        // Position 0, or any position above 7, matches no case and leaves the field as it was;
        // e.g. choosing 7 and then 0 keeps it shown.
        switch(position) {
            case 1:
                this.owner.victimAffOther.setVisibility(View.INVISIBLE);
                break;
            case 2:
                this.owner.victimAffOther.setVisibility(View.INVISIBLE);
                break;
            case 3:
                this.owner.victimAffOther.setVisibility(View.INVISIBLE);
                break;
            case 4:
                this.owner.victimAffOther.setVisibility(View.INVISIBLE);
                break;
            case 5:
                this.owner.victimAffOther.setVisibility(View.INVISIBLE);
                break;
            case 6:
                this.owner.victimAffOther.setVisibility(View.INVISIBLE);
                break;
            case 7:
                this.owner.victimAffOther.setVisibility(View.VISIBLE);
                break;
        }

        // Runs after every selection, so the host's validity flag follows each change.
        this.owner.updateValidity();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for weapon choices
 * Sets visibility of EtcEditText depending on the chosen weapon.
 */
class WeaponSpinnerListener implements AdapterView.OnItemSelectedListener  {
    // Linked fragment
    final WeaponFragment owner;
    /**
     * Constructor
     *
     * @param target Linked object reference
     */
    WeaponSpinnerListener(WeaponFragment target){
        // Point internal reference to external instance
        owner = target;
    }

    /**
     * Positions 1 to 4 and 6 show the free text field, and 5 hides it. The header at 0 and any
     * other position leave its visibility unchanged. Validity is rechecked on every selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int arrayPosition, long id) {
        // Set visibility
        switch (arrayPosition) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                owner.weaponEditText.setVisibility(View.VISIBLE);
                break;
            case 5:
                owner.weaponEditText.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
        // Toggle listener
        owner.updateListener();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Intentionally blank
    }
}

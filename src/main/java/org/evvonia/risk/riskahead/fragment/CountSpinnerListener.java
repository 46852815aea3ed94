package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for suspect count choices
 * Sets visibility of the custom count field depending on the chosen count.
 */
class CountSpinnerListener implements AdapterView.OnItemSelectedListener  {
    // Linked fragment
    final CountFragment owner;
    /**
     * Constructor
     *
     * @param target Linked object reference
     */
    CountSpinnerListener(CountFragment target){
        // Point internal reference to external instance
        owner = target;
    }

    /**
     * Only position 5 shows the custom count field, and 1 to 4 hide it. The header at 0 and any
     * other position leave its visibility unchanged. Validity is rechecked on every selection.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int arrayPosition, long id) {
        // Set visibility
        switch (arrayPosition) {
            case 1:
            case 2:
            case 3:
                owner.countEditText.setVisibility(View.INVISIBLE);
                break;
            case 4:
                owner.countEditText.setVisibility(View.INVISIBLE);
                break;
            case 5:
                owner.countEditText.setVisibility(View.VISIBLE);
                break;
            default:
        }
        // Toggle listener
        owner.updateListener();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Intentionally blank
    }
}

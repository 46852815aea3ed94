package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.adapter.HeaderSpinnerAdapter;

/**
 * Listener for main suspect dropdown clicks
 * Populates the sub dropdown where needed and sets visibility of EtcEditText.
 */
class SuspectMainListener implements AdapterView.OnItemSelectedListener  {
    // Linked fragment
    final SuspectFragment owner;
            /**
             * Constructor
             *
             * @param target Linked object reference
             */
    SuspectMainListener(SuspectFragment target){
        // Point internal reference to external instance
        owner = target;
    }

    /**
     * Positions 4 to 6 share the location sub list, and 8 shows the free text field. A res of 0
     * means the choice has no sub list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int arrayPosition, long id) {
        // Reference for the resources
        int res = 0;

        // Determine source based on which header before use
        switch (arrayPosition) {
            case 4:
            case 5:
            case 6:
                // Set chosen reference
                res = R.array.cat_suspect_sub_location;
                break;
            case 8:
                // Show the other field
                owner.otherEditText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Are we viewing default
        if (!((HeaderSpinnerAdapter) owner.mainSpinner.getAdapter()).isHeaderSelected()) {
            // No, then we need to handle options
            if (res != 0) {
                // Make the sub dropDown visible
                owner.subSpinner.setVisibility(View.VISIBLE);
                // populate and adjust accordingly
                owner.populateSubSpinner(res);
            } else {
                // Reset and hide
                owner.subSpinner.setVisibility(View.INVISIBLE);
            }
            // Are we not 'other'?
            if (arrayPosition != 8) {
                // Every choice other than 8 hides the free text field. While the header is
                // selected, the field's visibility is left unchanged.
                owner.otherEditText.setVisibility(View.INVISIBLE);
            }
        } else {
            // Handle default choice
            // Just hide the dropdown
            owner.subSpinner.setVisibility(View.INVISIBLE);
        }

        // Toggle listener
        owner.updateListener();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Intentionally blank
    }
}

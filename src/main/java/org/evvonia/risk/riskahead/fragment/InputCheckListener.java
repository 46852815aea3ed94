package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for dropdown clicks that serve as update triggers.
 * Enables or disables Submit button as conditions merit.
 */
class InputCheckListener implements AdapterView.OnItemSelectedListener  {
        // Linked fragment
        final VictimFragment owner;
        /**
         * Constructor
         *
         * @param target Linked object reference
         */
        InputCheckListener(VictimFragment target){
            // Point internal reference to external instance
            owner = target;
        }

        /**
         * Every selection, including the header row at 0, reruns the owner's validity check, so
         * changing a choice back to the header also updates the state.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Check and update input state
            owner.updateValidity();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Intentionally blank
        }
}

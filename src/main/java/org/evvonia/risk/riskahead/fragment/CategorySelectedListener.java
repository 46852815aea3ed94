/*
 * Reacts to a pick in the main-category spinner of ReportCategoryFragment. It maps the chosen row
 * to a sub-category string array, then either hides the sub-category spinner or shows it. When
 * shown, the spinner is reloaded through the owner's loadSubCategories and the owner's submit
 * state is refreshed.
 */
package org.evvonia.risk.riskahead.fragment;

import android.view.View;
import android.widget.AdapterView;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.adapter.HeaderSpinnerAdapter;

class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
    final ReportCategoryFragment owner;

    CategorySelectedListener(ReportCategoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Pick the sub-category list matching the selected main category
        int subCategoryArray;
        // Rows 1 to 4 each pick their own array. Row 0 (the header) and any row above 4 fall back
        // to the threat list, so subCategoryArray is always assigned.
        switch (position) {
            case 1:     subCategoryArray = R.array.cat_situation_sub_threat;
            break;
            case 2:     subCategoryArray = R.array.cat_situation_sub_physical;
            break;
            case 3:     subCategoryArray = R.array.cat_situation_sub_lifethreat;
            break;
            case 4:     subCategoryArray = R.array.cat_situation_sub_disaster;
            break;
            default:    subCategoryArray = R.array.cat_situation_sub_threat;
            break;
        }

        // On the header row the sub-spinner stays visible only when a saved sub-category id of 1
        // or more exists, as when reportState is restored. Otherwise the spinner is hidden and the
        // saved id is reset to 0.
        if (((HeaderSpinnerAdapter)parent.getAdapter()).isHeaderSelected() && owner.reportState.getSubcategoryId() < 1) {
            owner.subCategorySpinner.setVisibility(View.INVISIBLE);
            owner.reportState.setSubcategoryId(0);
        }
        else {
            owner.subCategorySpinner.setVisibility(View.VISIBLE);
            owner.loadSubCategories(subCategoryArray);

            owner.updateSubmitState();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}

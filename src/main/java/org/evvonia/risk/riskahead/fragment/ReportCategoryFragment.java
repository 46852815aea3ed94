/*
 * First step of the incident report flow, where the user picks a main category, a sub-category and
 * optional extra text. Both spinners wrap their string arrays in HeaderSpinnerAdapter, so position
 * 0 is the header and a real choice is 1 or more. The chosen positions are stored as category ids
 * in the IncidentItem shared with ReportWFActivity. onResume fetches that item and restores the
 * widgets, and the two selection listeners reveal the later widgets step by step. onPause and
 * getReportState write the widgets back, and after each change updateSubmitState tells the host
 * whether the step is complete.
 */
package org.evvonia.risk.riskahead.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.adapter.HeaderSpinnerAdapter;
import org.evvonia.risk.riskahead.helper.IncidentItem;

/**
 * Activity fragment for typing in the category
 */
public class ReportCategoryFragment extends ReportFragmentBase {
	private static final String TAG = ReportCategoryFragment.class.getSimpleName();

	/**
	 * Implemented by the host activity, as onAttach requires. After each check it is told whether
	 * the step may be submitted.
	 */
	public interface ReportValidityListener {
		void onValidityChanged(boolean isValid);
	}

	/* Listeners for determining validity */
    private ReportValidityListener listener;

	/**
	 * Incident being edited, taken from ReportWFActivity in onResume. saveState and the selection
	 * listeners expect it to be set by then.
	 */
	IncidentItem reportState;

	/* Layout controls */
	private View rootView;
	private Spinner mainCategorySpinner;
	Spinner subCategorySpinner;
	EditText etcEditText;
	RelativeLayout positionLayout;
	private TextView positionDetailView;

	public ReportCategoryFragment() {
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails at attach time with a
			// ClassCastException naming the activity, rather than later at the first validity
			// update.
			listener = (ReportValidityListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement all Listeners");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_reportwf_1, container, false);
		bindViews();

        // Only the main categories are loaded here. The sub-category list follows once
        // CategorySelectedListener sees a main choice.
        loadMainCategories(R.array.cat_situation_main);

        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

	@Override
	public void onPause() {
		super.onPause();
		// Writing back on pause keeps the choices when the user moves to another step of the flow
		// and returns.
		saveState();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetch the current incident from the parent activity
		ReportWFActivity tmpActivity = (ReportWFActivity) getActivity();
		if(tmpActivity != null) {
			// The current incident comes from getIncident(). If the activity is gone,
			// reportState keeps its previous value.
			reportState = tmpActivity.getIncident();
		}
		else {
			Crashlytics.log(Log.ERROR, TAG, "Could not get parent activity");
		}

		if(reportState != null) {
			if (reportState.getCategoryId() > 0) {
				// Setting the saved main position triggers CategorySelectedListener, which reloads
				// the sub-category list. loadSubCategories then reapplies the saved sub-category.
				mainCategorySpinner.setSelection(reportState.getCategoryId());
			}

			if (reportState.getSubcategoryId() > 0) {
				subCategorySpinner.setSelection(reportState.getSubcategoryId());
			}

			// A set position reveals the position row showing the incident's description and turns
			// on the map button.
			if (reportState.getPosition() != null) {
				positionLayout.setVisibility(View.VISIBLE);
				positionDetailView.setText(reportState.getDescription());
				((ReportWFActivity)getActivity()).setMapButtonVisible(true);
			}

			if (!reportState.getEtcIncidentText().equals("")) {
				etcEditText.setText(reportState.getEtcIncidentText());
			}
		}

        // Runs even when reportState is null, in which case the host is told the step is invalid.
        updateSubmitState();
    }

	/**
	 * Replaces the sub-category adapter with one built from the given string array, then restores
	 * the saved choice.
	 */
	final void loadSubCategories(int sourceId) {
		ArrayAdapter<CharSequence> subAdapter = ArrayAdapter.createFromResource(rootView.getContext(),
				sourceId, android.R.layout.simple_spinner_dropdown_item);
		subCategorySpinner.setAdapter(new HeaderSpinnerAdapter(subAdapter, R.layout.contact_spinner_row_nothing_selected, getActivity()));

		// A new adapter starts at its first row, so the saved sub-category is reapplied after each
		// reload, but only into the list of the main category it was saved with.
		if(reportState.getSubcategoryId() > 0 && reportState.getCategoryId() == mainCategorySpinner.getSelectedItemPosition())
			subCategorySpinner.setSelection(reportState.getSubcategoryId());
	}

	/**
	 * The step is valid only when all three parts hold: a main category past the header, a visible
	 * sub-category spinner past its header, and a visible position row with a position set. For
	 * example, main 2 and sub 3 with no position yet gives false.
	 */
	final void updateSubmitState() {
		boolean mainFilled = false;
		boolean subFilled = false;
		boolean posFilled = false;

		if(reportState != null) {
			if (mainCategorySpinner.getSelectedItemPosition() > 0) {
				mainFilled = true;
			}

			// isShown() also requires the view's ancestors to be visible, so a hidden spinner
			// never counts even if it still holds a selection.
			if (subCategorySpinner.isShown() && (subCategorySpinner.getSelectedItemPosition() > 0)) {
				subFilled = true;
			}

			if (positionLayout.isShown() && reportState.getPosition() != null) {
				posFilled = true;
			}
		}

		boolean isValid = mainFilled && subFilled && posFilled;
		listener.onValidityChanged(isValid);
    }

	/**
	 * Binding of layout to code via IDs goes here...
	 */
    private void bindViews() {
        mainCategorySpinner = rootView.findViewById(R.id.dd_reportwf_1_cat_main);
        subCategorySpinner = rootView.findViewById(R.id.dd_reportwf_1_cat_sub);
        etcEditText = rootView.findViewById(R.id.txt_reportwf_1_cat_etc);
        positionLayout = rootView.findViewById(R.id.ll_pos);
        positionDetailView = rootView.findViewById(R.id.lbl_reportwf_position_detail);

        // Later widgets start hidden and are revealed by the selection listeners as the user
        // proceeds; the map button is hidden for the same reason.
        subCategorySpinner.setVisibility(View.INVISIBLE);
        etcEditText.setVisibility(View.INVISIBLE);
		positionLayout.setVisibility(View.INVISIBLE);

		ReportWFActivity baseActivity = (ReportWFActivity)getActivity();
		if(baseActivity != null) {
			baseActivity.setMapButtonVisible(false);
		}
		else {
			Crashlytics.log(Log.ERROR, TAG, "Could not get parent activity");
		}

        mainCategorySpinner.setOnItemSelectedListener(new CategorySelectedListener(this));
        subCategorySpinner.setOnItemSelectedListener(new SubCategorySelectedListener(this));
    }

	@Override
	public IncidentItem getReportState() {
		// Widgets are written back first, so callers get the current choices rather than those
		// from the last pause.
		saveState();
		return reportState;
	}

	/**
	 * Populate drop-down boxes and such;
	 * Load Categories (a bit tricky since sub-categories depend on main-categories)
	 */
	private void loadMainCategories(int sourceId) {
		ReportWFActivity baseActivity = (ReportWFActivity)getActivity();
		if(baseActivity != null) {
			ArrayAdapter<CharSequence> mainAdapter = ArrayAdapter.createFromResource(baseActivity,
				sourceId, android.R.layout.simple_spinner_dropdown_item);

			mainCategorySpinner.setAdapter(new HeaderSpinnerAdapter(mainAdapter, R.layout.contact_spinner_row_nothing_selected, baseActivity));
		}
		else {
			Crashlytics.log(Log.ERROR, TAG, "Could not get parent activity");
		}
	}

	/**
	 * Call upon toggling back and forth between fragments
	 */
	public void saveState() {
		// Ids are the raw spinner positions, so 0 means the header, i.e. nothing chosen. The same
		// values are passed back to setSelection on restore.
		reportState.setCategoryId(mainCategorySpinner.getSelectedItemPosition());
		reportState.setSubcategoryId(subCategorySpinner.getSelectedItemPosition());
		reportState.setEtcIncidentText(etcEditText.getText().toString());

		ReportWFActivity baseActivity = (ReportWFActivity)getActivity();
		if(baseActivity != null) {
			baseActivity.setIncident(reportState);
		}
		else {
			Crashlytics.log(Log.ERROR, TAG, "Could not get parent activity");
		}
	}
}

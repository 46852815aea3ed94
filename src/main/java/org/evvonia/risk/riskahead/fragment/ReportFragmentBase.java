package org.evvonia.risk.riskahead.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.evvonia.risk.riskahead.helper.IncidentItem;

/**
 * Base fragment for all reporting-incident fragments.
 */
public abstract class ReportFragmentBase extends Fragment {

    /**
     * Android recreates fragments through a public no-argument constructor, so this constructor
     * must stay.
     */
    public ReportFragmentBase() {
        //Default Constructor
    }

    /**
     * Default fragment creation. Should be overridden in concrete classes
     * @param inflater - Passed by caller
     * @param container - Passed by caller
     * @param savedInstanceState - Passed by caller
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare TextView keeps the returned view non-null for a subclass that does not override
        // this; concrete report fragments inflate their own layout.
        return new TextView(getActivity());
    }

    /**
     * Required for accessing layout views from parent-activity.
     * @return Incident information.
     */
    public abstract IncidentItem getReportState();
}

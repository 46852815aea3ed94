/*
 * Shows a layout with a send button whose click calls onSendRequested on the host, which must
 * implement SendReportListener. The fragment keeps no report of its own. getReportState returns
 * the incident held by the hosting ReportWFActivity, or null after logging an error when no
 * activity is attached.
 */
package org.evvonia.risk.riskahead.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.helper.IncidentItem;

public class SendReportFragment extends ReportFragmentBase {
    private static final String logTag = SendReportFragment.class.getSimpleName();
    private SendReportListener listener;

    /* Lifecycle management methods */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // If the host does not implement SendReportListener, attachment fails with a
            // ClassCastException naming the context.
            listener = (SendReportListener) context;
        } catch(ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SendReportListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reportwf_finish, container, false);

        Button completeButton = view.findViewById(R.id.btn_reportwf_finish_send);
        // The listener field is read at click time, so the click goes to whichever host attached
        // last.
        completeButton.setOnClickListener(v -> { listener.onSendRequested(); });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public IncidentItem getReportState() {
        // Nothing is saved here; the activity's current incident is returned as is.
        ReportWFActivity activity = (ReportWFActivity)this.getActivity();
        if(activity != null) {
            return activity.getIncident();
        } else {
            Crashlytics.log(Log.ERROR, logTag, "Could not get parent Activity");
        }

        return null;
    }

    /* Listener interface */
    public interface SendReportListener {
        void onSendRequested();
    }
}

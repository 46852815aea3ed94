package org.evvonia.risk.riskahead.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.ReportWFActivity;
import org.evvonia.risk.riskahead.helper.IncidentReport;

/**
 * Class-Type: Fragment
 *
 * A simple {@link Fragment} subclass.
 */

public class ReportWF_Finish_Fragment extends BaseReportWFFragment {
    /**
     * Set in onAttach. The send button only forwards to it, so the hosting activity does the
     * actual sending.
     */
    private SendReportListener mCallback;

    /**
     * Container Activity must implement this interface
     */
    public interface SendReportListener {
        public void sendReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewFragment = inflater.inflate(R.layout.fragment_reportwf_finish, container, false);
        Button btnSendReport = (Button)viewFragment.findViewById(R.id.btn_reportwf_finish_send);
        btnSendReport.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mCallback.sendReport();
            }
        });
        return viewFragment;
    }

    /**
     * This step has no inputs, so nothing is saved first. The activity's incident is returned as
     * it stands.
     */
    @Override
    public IncidentReport getCurrentInput() {
        return ((ReportWFActivity)getActivity()).getIncident();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host that does not implement SendReportListener fails here at attach time, with
            // its own name in the message.
            mCallback = (SendReportListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement SendReportListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}

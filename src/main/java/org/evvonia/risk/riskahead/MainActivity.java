/*
 * Shows an incident total fetched over HTTP on the main screen. A Volley string request is built
 * with helper listener objects and queued through the app-wide controller. showIncidentTotal
 * formats the JSON "total" field into the incidents text view. Refreshing follows the lifecycle:
 * onResume starts refreshTask and onPause removes its pending posts from the shared handler.
 */
package org.evvonia.risk.riskahead;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.evvonia.risk.riskahead.helper.AppController;
import org.evvonia.risk.riskahead.helper.BaseActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
{
    static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Bound to the Looper of the thread that builds the activity, normally the main thread, so
     * posted tasks run there.
     */
    Handler handler = new Handler();
    Runnable refreshTask = new RefreshTask(this);

    private StringRequest createIncidentsRequest()
    {
        return new IncidentsRequest(this, Request.Method.POST, "http://www.service.example/helper/rest/", new IncidentsListener(this), new IncidentsErrorListener(this));
    }

    final void showIncidentTotal(JSONObject incidents) throws JSONException
    {
        TextView incidentView = findViewById(R.id.txt_main_incidents);
        NumberFormat formatter = new DecimalFormat();
        // getInt throws JSONException if "total" is absent or not numeric; DecimalFormat applies
        // default-locale grouping, so 12345 shows as "12,345" in English.
        incidentView.setText(formatter.format(incidents.getInt("total")));
    }

    /**
     * Runs the incident request task on the UI thread.
     */
    private void scheduleUiUpdate()
    {
        runOnUiThread(new RequestIncidentsTask(this));
    }

    final void requestIncidents()
    {
        StringRequest request = createIncidentsRequest();
        AppController.getInstance().addToRequestQueue(request, "req_incidents");
    }

    void startRefresh()
    {
        // Runs the first refresh at once on the calling thread rather than waiting on the handler.
        refreshTask.run();
    }

    void stopRefresh()
    {
        handler.removeCallbacks(refreshTask);
    }

    @Override protected int getLayoutResId()
    {
        return R.layout.activity_main;
    }

    @Override protected String getScreenTitle()
    {
        return getResources().getString(R.string.title_activity_start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onCreate runs on the UI thread, so runOnUiThread executes the task immediately instead
        // of queueing it.
        scheduleUiUpdate();
    }

    @Override protected void onPause()
    {
        super.onPause();
        stopRefresh();
    }

    @Override protected void onResume()
    {
        super.onResume();
        AppSettings.setOption(1, false);
        startRefresh();
    }
}

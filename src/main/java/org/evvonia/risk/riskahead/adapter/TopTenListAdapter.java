package org.evvonia.risk.riskahead.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.evvonia.risk.riskahead.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds leaderboard JSON objects to top-ten rows: rank, name, points, number of reports and join
 * date.
 */
public class TopTenListAdapter extends BaseAdapter {

    private static final String TAG = TopTenListAdapter.class.getSimpleName();

    /**
     * Static and reassigned in every constructor, so all instances share the inflater from the
     * most recently created adapter's context.
     */
    private static LayoutInflater inflater = null;
    private Context context;
    private List<JSONObject> items;


    /**
     * Constructor for the TopTenListAdapter
     *
     * @param context   the context of the calling Activity
     * @param items     list of top ten scoring users
     */
    public TopTenListAdapter(Context context, List<JSONObject> items) {

        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }


    /**
     * getCount function which returns number of list items
     *
     * @return  number of list items
     */
    @Override
    public int getCount() {
        return items.size();
    }


    /**
     * getItem function which returns selected list item
     *
     * @param position  the position of the selected list item
     * @return          the selected list item
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }


    /**
     * getItemId function which returns the ID of the selected list item (position)
     *
     * @param position  the position of the selected list item
     * @return          position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * getView function which returns a view that displays date at that position in data set
     *
     * @param position      the position of the list item
     * @param convertView   the view that shows the user details
     * @param parent        parent of the convertView
     * @return              view for top ten list row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate( R.layout.fragment_top10list_row, parent, false);
        }

        TextView rank = convertView.findViewById(R.id.txt_top10_rank);
        TextView name = convertView.findViewById(R.id.txt_top10_name);
        TextView numOfIncidents = convertView.findViewById(R.id.txt_top10_numberOfIncidents);
        TextView memberSince = convertView.findViewById(R.id.txt_top10_membersince);
        TextView points = convertView.findViewById(R.id.txt_top10_points);


        // Fields are set in order. A missing key stops at that field, so the remaining views of a
        // recycled row keep their earlier text.
        try {

            // Rank "3" is shown as "#3".
            rank.setText(String.format("#%s", items.get(position).getString("rank")));

            name.setText(items.get(position).getString("username"));
            name.setTypeface(null, Typeface.BOLD);

            points.setText(items.get(position).getString("points"));

            // Count first, then the label, e.g. "5 " followed by the reported-incidents string.
            numOfIncidents.setText(String.format("%s %s",
                    items.get(position).getString("numberOfPosts"),
                    context.getResources().getString(R.string.txt_top10_reportedinc)));

            // Keeps only the part of created_at before the first space. A value with no space is
            // shown whole.
            memberSince.setText(String.format("%s %s",
                    context.getResources().getString(R.string.txt_top10_membersince),
                    items.get(position).getString("created_at").split(" ")[0]));

        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
            Crashlytics.logException(e);
        }

        return convertView;
    }
}

/*
 * Builds rows for a top-10 ranking list from JSON objects holding rank, username, points, post
 * count and creation time. Each recycled row is filled with this data, with localized captions
 * added to the count and join fields.
 */
package org.evvonia.risk.riskahead.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.evvonia.risk.riskahead.R;
import org.json.JSONException;
import org.json.JSONObject;

public class Top10ListAdapter extends BaseAdapter {

    Context context;
    List<JSONObject> data;
    /**
     * Static, so each new adapter replaces the inflater shared with every other instance.
     */
    private static LayoutInflater inflater = null;

    public Top10ListAdapter(Context context, List<JSONObject> resultList) {
        this.context = context;
        data = resultList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(R.layout.fragment_top10list_row, null);

        TextView rank = vi.findViewById(R.id.txt_top10_rank);
        TextView name = vi.findViewById(R.id.txt_top10_name);
        TextView numberOfIncidents = vi.findViewById(R.id.txt_top10_numberOfIncidents);
        TextView memberSince = vi.findViewById(R.id.txt_top10_membersince);
        TextView points = vi.findViewById(R.id.txt_top10_points);

        try {
            // Fields are filled in order; if one is missing, getString throws, the remaining
            // fields are skipped, the trace is printed and the row is still returned.
            rank.setText("#"+ data.get(position).getString("rank"));
            name.setText(data.get(position).getString("username"));
            name.setTypeface(null, Typeface.BOLD);
            points.setText(data.get(position).getString("points"));
            // The post count is followed by a space and the localized label.
            numberOfIncidents.setText(data.get(position).getString("numberOfPosts")+" "+context.getResources().getString(R.string.txt_top10_reportedinc));
            // Only the text before the first space of created_at is shown, so "A B" displays as
            // "A"; a value without spaces is shown whole.
            memberSince.setText(context.getResources().getString(R.string.txt_top10_membersince)+ " "+ data.get(position).getString("created_at").split(" ")[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vi;
    }
}

/*
 * Turns a list of incident JSON objects into list rows, each showing category, subcategory, time,
 * a category colour strip and an icon. Each object is wrapped in IncidentReport, which supplies
 * the names, time text, colour and drawable. The adapter only places these into the recycled row
 * views.
 */
package org.evvonia.risk.riskahead.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.helper.IncidentReport;
import org.json.JSONObject;

public class ReportListAdapter extends BaseAdapter {

    Context context;
    List<JSONObject> data;
    /**
     * Static, so every new adapter replaces the inflater that all instances share with one from
     * its own context.
     */
    private static LayoutInflater inflater = null;

    public ReportListAdapter(Context context, List<JSONObject> resultList) {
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
        // Row IDs are just list positions, not incident IDs; ReportListFragment reads the
        // incident's "id" from the JSON object itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row already has the layout, so it is inflated only when the list offers none;
        // every field is then overwritten for the new position.
        if (vi == null) {
            vi = inflater.inflate(R.layout.fragment_reportlist_row, null);
        }
        TextView itemText = (TextView) vi.findViewById(R.id.txt_reportlist_lvrow_text);
        TextView titleText = (TextView) vi.findViewById(R.id.txt_reportlist_lvrow_title);
        TextView categoryText = (TextView) vi.findViewById(R.id.txt_reportlist_lvrow_category);

        LinearLayout ll = (LinearLayout)vi.findViewById(R.id.lay_reportlist_color);

        ImageView iv = (ImageView) vi.findViewById(R.id.ic_reportlist_row);
        IncidentReport item = new IncidentReport(data.get(position));
        titleText.setText(item.getIncidentCategoryName(vi.getContext()));
        itemText.setText(item.getIncidentSubCategoryName(vi.getContext()));
        categoryText.setText(item.getTimeString(vi.getContext()));

        titleText.setTypeface(null, Typeface.BOLD);

        ll.setBackgroundColor(item.getCategoryColor());

        // Context.getDrawable exists only from API 21, so older devices load the icon through
        // Resources and the older setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            iv.setBackground(parent.getContext().getDrawable(item.getIconDrawable()));
        }else{
            iv.setBackgroundDrawable(parent.getResources().getDrawable(item.getIconDrawable()));
        }

        return vi;
    }
}

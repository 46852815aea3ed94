package org.evvonia.risk.riskahead.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import org.evvonia.risk.riskahead.R;
import org.evvonia.risk.riskahead.helper.IncidentItem;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds incident JSON objects to report list rows. An item whose status is 0 is drawn as a deleted
 * placeholder instead of its details.
 */
public class ReportListAdapter extends BaseAdapter {

    private static final String TAG = ReportListAdapter.class.getSimpleName();

    /**
     * Static and reassigned in every constructor, so all instances share the inflater from the
     * most recently created adapter's context.
     */
    private static LayoutInflater inflater = null;

    private Context context;
    private List<JSONObject> items;


    /**
     * Constructor for the ReportListAdapter
     *
     * @param context   the context of the calling Activity
     * @param items     list of incidents
     */
    public ReportListAdapter(Context context, List<JSONObject> items) {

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
        // items must be non-null. The list is stored as given, so later changes to it show up
        // after notifyDataSetChanged.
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
        // Ids are list positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }


    /**
     * getView function which returns a view that displays date at that position in data set
     *
     * @param position      the position of the list item
     * @param convertView   the view that shows the incident details
     * @param parent        parent of the convertView
     * @return              view for incident list row
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled. Each branch below must reset every property the other branch changes:
        // text, gravity, padding, backgrounds and icon visibility.
        if( convertView == null ) {
            convertView = inflater.inflate( R.layout.fragment_reportlist_row, parent, false );
        }

        //region Variable Collection
        TextView txtdesc = convertView.findViewById(R.id.txt_reportlist_lvrow_text);
        TextView txtTitle = convertView.findViewById(R.id.txt_reportlist_lvrow_title);
        TextView txtCategory = convertView.findViewById(R.id.txt_reportlist_lvrow_category);
        LinearLayout layoutColor = convertView.findViewById(R.id.lay_reportlist_color);
        ImageView icon = convertView.findViewById(R.id.ic_reportlist_row);
        LinearLayout layoutBg = convertView.findViewById(R.id.lay_reportlist_bgcolor);

        boolean deleted;


        // Prepares the row view
        try {
            // A missing or non-integer status is logged, and the row is drawn as a normal
            // incident.
            deleted = items.get(position).getInt("status") == 0;
        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, TAG, "JSONException caught");
            Crashlytics.logException(e);
            deleted = false;
        }

        if (deleted) {

            layoutBg.setBackgroundColor(Color.argb(120, 255, 0, 0)); // TODO: static color assignment, not good practice

            // Title and category are cleared so text from a recycled row does not remain.
            txtTitle.setText("");
            txtdesc.setText(R.string.txt_reportlist_deleted);
            txtdesc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            txtdesc.setPadding(10,0,0,0);
            txtCategory.setText("");
            layoutColor.setBackgroundColor(Color.argb(150, 255, 0, 0)); // TODO: static color assignment, not good practice
            icon.setVisibility(View.GONE);

        } else {

            // Fully transparent, which removes the red tint a recycled deleted row may still
            // carry.
            layoutBg.setBackgroundColor(Color.argb(0, 0, 0, 0));

            IncidentItem newItem = new IncidentItem(items.get(position));

            txtTitle.setText(newItem.getCategoryText(convertView.getContext()));
            txtdesc.setText(newItem.getSubcategoryText(convertView.getContext()));
            txtdesc.setGravity(Gravity.START);
            txtdesc.setPadding(0,0,0,0);
            txtCategory.setText(newItem.getTimeText(convertView.getContext()));
            txtTitle.setTypeface(null, Typeface.BOLD);
            layoutColor.setBackgroundColor(newItem.getMarkerColor());
            icon.setVisibility(View.VISIBLE);
            // Context.getDrawable(int) exists from API 21 on. Older releases use the Resources
            // call instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                icon.setBackground(parent.getContext().getDrawable(newItem.getIconResource()));
            } else {
                icon.setBackground(parent.getResources().getDrawable(newItem.getIconResource()));
            }
        }

        return convertView;
    }
}

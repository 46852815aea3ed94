/*
 * Wraps another spinner adapter and shifts its items down by one, so that position 0 is a header
 * row inflated from a layout, shown in the closed spinner and optionally in the drop-down. Counts,
 * items, ids and views map position p to p minus one on the inner adapter, while observers and
 * stable ids pass straight through. getView records whether the header was the last row drawn, and
 * isHeaderSelected reports it.
 */
package org.evvonia.risk.riskahead.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public class HeaderSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    protected int headerResource;
    protected int dropDownResource;
    protected SpinnerAdapter innerAdapter;
    protected LayoutInflater inflater;
    protected Context context;

    /**
     * Set on every getView call, and false until the first one.
     */
    private boolean headerSelected = false;



    public HeaderSpinnerAdapter(
            SpinnerAdapter innerAdapter,
            int headerResource,
            Context context){
        // A value of -1 means there is no drop-down header layout, and getDropDownView then
        // returns an empty View for position 0.
        this(innerAdapter,headerResource,-1,context);
    }


    protected View getDropDownHeaderView(ViewGroup parent){
        return inflater.inflate(dropDownResource,parent,false);
    }

    protected View getHeaderView(ViewGroup parent){
        return inflater.inflate(headerResource,parent,false);
    }

    @Override
    public int getCount() {
        int count = innerAdapter.getCount();
        // An empty inner adapter yields 0 rather than 1, so the header is never shown alone; 3
        // inner items give 4.
        return count == 0 ? 0 : count + 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if(position == 0)
            return dropDownResource == -1 ? new View(context): getDropDownHeaderView(parent);
        // convertView is not passed on, so the inner adapter always receives null.
        return innerAdapter.getDropDownView(position - 1,null,parent);
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : innerAdapter.getItem(position-1);
    }

    @Override
    public long getItemId(int position) {
        // The header at position 0 gets the id -1.
        return position >= 1 ? innerAdapter.getItemId(position - 1) : position - 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        headerSelected = position == 0;
        if(headerSelected)
            return getHeaderView(parent);
        // Clamp to the last item of the wrapped adapter (positions are shifted by the header)
        int count = innerAdapter.getCount();
        int pos = position > count ? count : position;
        // With 3 inner items, position 5 becomes 3 and asks the inner adapter for index 2.
        return innerAdapter.getView(pos - 1,null,parent);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return innerAdapter.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the header row is disabled, which is why areAllItemsEnabled returns false.
        return position != 0;
    }

    @Override
    public boolean isEmpty() {
        return innerAdapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        innerAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        innerAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    public HeaderSpinnerAdapter(
            SpinnerAdapter innerAdapter,
            int headerResource,
            int dropDownResource,
            Context context){
        this.innerAdapter = innerAdapter;
        this.context = context;
        this.headerResource = headerResource;
        this.dropDownResource = dropDownResource;
        this.inflater = LayoutInflater.from(context);
    }

    public boolean isHeaderSelected() {
        return headerSelected;
    }

}

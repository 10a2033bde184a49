/*
 * Adapts a SpinnerAdapter to the ListAdapter a popup list needs. Counts, items, ids and observers
 * go to the wrapped adapter. Each row uses the spinner's drop-down view rather than its collapsed
 * view. A null wrapped adapter acts as an empty list.
 */
package app.popup;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public final class MenuListAdapter implements ListAdapter {

    public final SpinnerAdapter adapter;

    public MenuListAdapter(SpinnerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter == null ? null : adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // -1 is the id reported when no adapter is wrapped.
        return adapter == null ? -1 : adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the drop-down view because this list plays the part of the spinner's open list.
        return adapter == null ? null : adapter.getDropDownView(position, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return adapter != null && adapter.hasStableIds();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Every row is reported enabled, whatever the wrapped adapter says.
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so any recycled row view may come back as convertView for any
        // position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Goes through getCount, so a null wrapped adapter counts as empty.
        return getCount() == 0;
    }
}

/*
 * Presents several list adapters as one list by laying their rows end to end in the order they
 * were added. Each position-based method walks the adapters, subtracting each one's count until
 * the position falls inside one, then delegates with the local index. View types are offset the
 * same way so rows from different adapters never share a type. One observer registered on every
 * child relays its changes to this adapter's own observers.
 */
package com.dianping.lite.city.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class MergeAdapter extends BaseAdapter {
    protected ArrayList<ListAdapter> adapters = new ArrayList<>();
    DataSetObserver observer = new DataSetObserver() {
        public void onChanged() {
            notifyDataSetChanged();
        }

        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
        super();
    }

    public void addAdapter(ListAdapter adapter) {
        adapters.add(adapter);
        try {
            // Adding the same adapter twice lists its rows twice; the second registration of the
            // same observer throws IllegalStateException in the framework, which is swallowed
            // here.
            adapter.registerDataSetObserver(observer);
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();
            // Example: with child counts 3 and 5, position 4 is past the first (4 ≥ 3), becomes 1,
            // and returns item 1 of the second; a position past the total returns null.
            if (position < size) {
                return adapter.getItem(position);
            }

            position -= size;
        }

        return (null);
    }

    public int getCount() {
        int total = 0;
        for (ListAdapter adapter : adapters) {
            total += adapter.getCount();
        }

        return total;
    }

    public int getViewTypeCount() {
        int total = 0;
        for (ListAdapter adapter : adapters) {
            total += adapter.getViewTypeCount();
        }

        // ListView needs at least one view type, so an empty merge still reports 1.
        return Math.max(total, 1);
    }

    public int getItemViewType(int position) {
        int typeOffset = 0;
        int result = -1;

        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();

            if (position < size) {
                // Example: the first adapter has 2 types and 3 rows, the second 1 type; row 3 is
                // the second's row 0, its type 0 offset by 2, giving 2. Out of range gives -1.
                result = typeOffset + adapter.getItemViewType(position);
                break;
            }

            position -= size;
            typeOffset += adapter.getViewTypeCount();
        }

        return (result);
    }

    public boolean areAllItemsEnabled() {
        // Makes ListView ask isEnabled for each row, since children may disable some of them.
        return (false);
    }

    public boolean isEnabled(int position) {
        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();

            if (position < size) {
                return (adapter.isEnabled(position));
            }

            position -= size;
        }

        return (false);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();

            if (position < size) {
                return (adapter.getView(position, convertView, parent));
            }

            position -= size;
        }

        return (null);
    }

    public long getItemId(int position) {
        for (ListAdapter adapter : adapters) {
            int size = adapter.getCount();

            if (position < size) {
                return (adapter.getItemId(position));
            }

            position -= size;
        }

        return (-1);
    }
}

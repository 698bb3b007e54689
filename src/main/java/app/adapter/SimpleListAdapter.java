/*
 * Base for adapters backed by a plain list of T: getItem and getItemCount read that list, a null
 * list counts as empty, and view holders are left to subclasses.
 */
package app.adapter;

import android.content.Context;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListAdapter<T> extends BaseListAdapter {
    private List<T> items = new ArrayList<>();
    protected Context context;

    public SimpleListAdapter(Context c) {
        context = c;
    }

    /**
     * Stores the caller's list without copying or notifying, so the caller must trigger a redraw.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }
}

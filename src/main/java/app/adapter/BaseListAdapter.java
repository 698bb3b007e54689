package app.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import baseadapter.BaseKuwoAdapter;

/**
 * A list adapter over a typed list of items, made from a context (the quality dialog's list).
 */
public abstract class BaseListAdapter<T> extends BaseKuwoAdapter {

    protected Context context;
    private final List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

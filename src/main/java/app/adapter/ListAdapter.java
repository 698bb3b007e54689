package app.adapter;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import baseadapter.BaseListAdapter;

/**
 * A list of quality options. Rows may report clicks from an inner view through clickListener,
 * whose tag holds the row's position.
 */
public abstract class ListAdapter extends BaseListAdapter {

    private final List<QualityItem> items = new ArrayList<>();

    protected final View.OnClickListener clickListener = v -> {
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            performItemClick((Integer) tag);
        }
    };

    public void setItems(List<QualityItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Null for a position outside the list. */
    @Override
    public QualityItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Marks every item; the caller redraws. */
    public void setAllSelected(boolean selected) {
        for (QualityItem item : items) {
            item.selected = selected;
        }
    }

    /** Unmarks every item and redraws the list. */
    public void clearSelection() {
        setAllSelected(false);
        notifyDataSetChanged();
    }
}

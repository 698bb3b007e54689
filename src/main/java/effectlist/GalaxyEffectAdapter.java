/*
 * Shows super sound effects as TextViews named from their items, sized by setItemSize and coloured
 * for night or day. The selected row gets one fixed background, and the others get a night or day
 * one.
 */
package effectlist;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import baseadapter.BaseListAdapter;
import model.SoundEffectItem;

/**
 * The grid of super sound effects; the selected one is marked.
 */
public class GalaxyEffectAdapter extends BaseListAdapter {
    private final List<SoundEffectItem> items = new ArrayList<>();
    /**
     * -1 marks none until a position is set.
     */
    private int selectedPosition = -1;
    /**
     * Rows wrap their content until setItemSize gives a size.
     */
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean nightMode = true;

    public void setItemClickListener(OnItemClickListener listener) {
        setOnItemClickListener(listener);
    }

    public void setData(List<SoundEffectItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the new colours show from the next bind, as after setData or
     * setSelectedPosition.
     */
    public void setNightMode(boolean night) {
        nightMode = night;
    }

    @Override
    public SoundEffectItem getItem(int position) {
        // Out-of-range positions, -1 included, give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(20);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView view = (TextView) holder.itemView;
        // Set on every bind, so a size changed after a holder was made also reaches recycled rows.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        view.setText(getItem(position).name);
        boolean selected = position == selectedPosition;
        view.setSelected(selected);
        view.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
        // The selected colour wins over the night or day one.
        view.setBackgroundColor(selected ? 0xFF3D8BFF : (nightMode ? 0x33FFFFFF : 0x1A000000));
    }
}

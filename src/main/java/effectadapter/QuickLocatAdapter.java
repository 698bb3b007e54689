/*
 * Lists the group titles, one TextView each, from its own copy of the groups. selectedPosition
 * gives the marked row both the selected state and a tint, and each change to it rebinds every row
 * so the old mark is cleared.
 */
package effectadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import baseadapter.BaseListAdapter;
import effectbean.SoundEffectCategory;

/**
 * The group titles beside the car effect list, to jump to a group; the selected one is marked.
 */
public class QuickLocatAdapter extends BaseListAdapter {
    private final List<SoundEffectCategory> categories = new ArrayList<>();
    /**
     * Starts at 0, the first group, and setData does not reset it; a value past the end marks no
     * row.
     */
    private int selectedPosition;

    public QuickLocatAdapter(Context context, List<SoundEffectCategory> list) {
        // The base class's context field is set before setData runs.
        this.context = context;
        setData(list);
    }

    public void setData(List<SoundEffectCategory> list) {
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public SoundEffectCategory getItem(int position) {
        return categories.get(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setTextSize(20);
        view.setPadding(24, 16, 24, 16);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TextView view = (TextView) holder.itemView;
        view.setText(getItem(position).getTitle());
        // setSelected lets state-based drawables or text colours of the row follow the mark,
        // alongside the explicit background.
        view.setSelected(position == selectedPosition);
        view.setBackgroundColor(position == selectedPosition ? 0x553D8BFF : Color.TRANSPARENT);
    }
}

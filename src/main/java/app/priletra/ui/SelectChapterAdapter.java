/*
 * Lays out a list of title strings as selectable tiles and highlights the chosen one. A row is
 * highlighted when its position matches selectedIndex or, while no index is chosen, when its title
 * is in selectedSet. setSelectedIndex changes the choice and redraws every row. The row layout is
 * picked by screen orientation each time a holder is created.
 */
package app.priletra.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectChapterAdapter extends BaseListAdapter {

    private List<String> items;
    private Context context;
    /**
     * Titles to highlight by their text; consulted only while selectedIndex is -1.
     */
    private List<String> selectedSet = new ArrayList<>();
    /**
     * -1 means no row has been chosen by position.
     */
    private int selectedIndex = -1;

    public SelectChapterAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        String title = items.get(position);

        SelectChapterViewHolder viewHolder = (SelectChapterViewHolder) holder;
        viewHolder.titleView.setText(title);
        // && binds tighter than ||, so this reads (no index chosen and title in the set) or
        // (position matches). With selectedIndex 2, only row 2 is highlighted, whatever the set
        // holds.
        if (selectedIndex == -1 && selectedSet.contains(title) || position == selectedIndex) {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.titleView.setBackgroundResource(R.drawable.priletra_chapter_select_bg);
        } else {
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.priletra_text_color));
            viewHolder.titleView.setBackgroundResource(R.drawable.priletra_chapter_unselect_bg);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the position itself rather than the title string.
     */
    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        // Orientation is read for each new holder; holders created earlier keep the layout they
        // were built with.
        if (DeviceUtils.isPortrait()) {
            layoutId = R.layout.priletra_item_text_selectchapters_portrait;
        } else {
            layoutId = R.layout.priletra_item_text_selectchapters;
        }
        View view = LayoutInflater.from(context)
                .inflate(layoutId, parent, false);
        return new SelectChapterViewHolder(view);
    }

    public void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }


    public static class SelectChapterViewHolder extends BaseViewHolder {

        private TextView titleView;

        public SelectChapterViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
        }
    }
}

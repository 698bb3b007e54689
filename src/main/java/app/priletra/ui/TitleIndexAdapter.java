/*
 * Shows a list of IndexTitle entries as index labels and marks one of them as selected. The
 * selected row gets a circle drawable and white text; the others get a transparent background and
 * the normal text colour. Both sets of resources come from SkinManager, so they follow the active
 * skin. setSelectedPosition moves the mark and redraws every row.
 */
package app.priletra.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.skin.SkinManager;

import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import model.IndexTitle;

import baseadapter.BaseListAdapter;

import java.util.List;

public class TitleIndexAdapter extends BaseListAdapter {

    private List<? extends IndexTitle> titles;
    private final Context context;
    /**
     * Starts at 0, the int default, so the first title is marked until setSelectedPosition is
     * called.
     */
    private int selectedPosition;

    public TitleIndexAdapter(Fragment fragment, List<? extends IndexTitle> titles) {
        super(fragment);
        this.titles = titles;
        // The context is taken from the fragment once, when the adapter is built, and is reused
        // for inflating every row.
        this.context = fragment.getContext();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        TitleViewHolder viewHolder = (TitleViewHolder) holder;
        IndexTitle title = getItem(position);
        viewHolder.titleView.setText(title.getTitle());
        if (position == selectedPosition) {
            Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.priletra_item_index_circle);
            viewHolder.titleView.setBackground(drawable);
            int color = SkinManager.getInstance().getColor(R.color.kw_color_white);
            ViewUtils.setTextColor(color, viewHolder.titleView);
        } else {
            // Recycled rows may still carry the circle, so the background is reset to transparent
            // explicitly.
            viewHolder.titleView.setBackgroundColor(Color.TRANSPARENT);
            int color = SkinManager.getInstance().getColor(R.color.priletra_text_color);
            ViewUtils.setTextColor(color, viewHolder.titleView);
        }
    }

    /**
     * Narrows the return type to IndexTitle so onBindViewHolder can use the item without a cast.
     */
    @Override
    public IndexTitle getItem(int position) {
        return titles.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.priletra_item_index_title, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public static class TitleViewHolder extends BaseViewHolder {

        private TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
        }
    }
}

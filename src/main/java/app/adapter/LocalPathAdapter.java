/*
 * Lists local music folders. Each row shows a display name and a folder path, with a divider
 * between rows. setItems copies the given lists into the adapter's own list and rebinds. Rows take
 * day or night colors and an arrow image through LocalPathHolder.applyTheme. Rows are inflated
 * from the Context passed to the constructor.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocalPathAdapter extends BaseListAdapter {

    private List<MusicList> items = new ArrayList<>();
    private Context context;

    public LocalPathAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        LocalPathHolder itemHolder = (LocalPathHolder) holder;
        MusicList musicList = getItem(position);
        // The tag is reset on every bind, so a reused view always carries its current position.
        itemHolder.itemView.setTag(position);
        itemHolder.nameView.setText(musicList.getDisplayName());
        itemHolder.pathView.setText(musicList.getFolderPath());
        itemHolder.applyTheme();
        // The last row has no divider. With 4 items, row 3 hides it and rows 0 to 2 show it in a
        // night or day tint.
        if (position == getItemCount() - 1) {
            itemHolder.dividerView.setVisibility(View.GONE);
        } else {
            itemHolder.dividerView.setVisibility(View.VISIBLE);
            itemHolder.dividerView.setBackgroundResource(SkinManager.getInstance().isNightMode() ?
                    R.color.kw_common_cl_white_alpha_10 : R.color.kw_common_cl_black_alpha_10);
        }
    }

    @Override
    public MusicList getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public LocalPathHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocalPathHolder(LayoutInflater.from(context).inflate(R.layout.local_path_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies into the adapter's own list instead of keeping the caller's; null leaves the adapter
     * empty.
     */
    public void setItems(List<MusicList> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public static class LocalPathHolder extends BaseViewHolder {

        protected TextView nameView;
        protected TextView pathView;
        private View dividerView;
        /**
         * Holds the arrow image chosen by applyTheme.
         */
        private ImageView deleteView;

        public LocalPathHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.local_path_name);
            this.pathView = itemView.findViewById(R.id.local_path);
            this.dividerView = itemView.findViewById(R.id.diver);
            this.deleteView = itemView.findViewById(R.id.delete_book);
        }

        /**
         * Sets the name and path colors and the arrow image by night mode. It runs on each bind,
         * so a theme change shows after the next rebind.
         */
        public void applyTheme() {
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), nameView);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), pathView);
                ViewUtils.setImageResource(R.drawable.arrow_logo_deep, deleteView);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), nameView);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), pathView);
                ViewUtils.setImageResource(R.drawable.arrow_logo, deleteView);
            }
        }
    }
}

/*
 * Adapter for the grid of FM stations. addItems appends to the internal list and refreshes,
 * onCreateViewHolder inflates item_fm rows, and bind fills in the name, the cover image and the
 * theme colors. The adapter holds nightMode and passes it to each bind, so setNightMode redraws
 * all rows only when the flag actually changes. One KwRequestOptions instance is built once and
 * shared by every view holder.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.skin.SkinManager;

import imageloader.ImageLoader;

import logging.Logger;

import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

class RadioFmListAdapter extends BaseListAdapter {
    private static final String TAG = "a";
    /**
     * Grows only through addItems. getItems returns this same list, which the fragment passes to
     * playback together with the tapped position.
     */
    private List<FMContent> items = new ArrayList<>();
    private KwRequestOptions requestOptions = ImageLoader.getInstance().optionsBuilder().build();
    private boolean nightMode;

    public RadioFmListAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        FmItemViewHolder viewHolder = (FmItemViewHolder) holder;
        viewHolder.bind(getItem(position), nightMode);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the application context rather than the parent's; parent only supplies
        // layout params, since attach is false.
        LayoutInflater inflater = LayoutInflater.from(KwApp.getInstance());
        View itemView = inflater.inflate(R.layout.item_fm, parent, false);
        return new FmItemViewHolder(itemView, requestOptions);
    }

    @Override
    public FMContent getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<FMContent> getItems() {
        return items;
    }

    /**
     * Appends rather than replaces. For example, if 10 rows are showing and a load delivers 10
     * more, the grid shows 20 rows.
     */
    public void addItems(List<FMContent> items) {
        this.items.addAll(items);
        Logger.log(TAG, "setBaseQukuItems " + items.size());
        notifyDataSetChanged();
    }

    /**
     * Receives the same flag that updateLoginState gets. Skipping the refresh when the flag is
     * unchanged avoids rebinding every row.
     */
    public void setNightMode(boolean isLogout) {
        if (nightMode != isLogout) {
            nightMode = isLogout;
            notifyDataSetChanged();
        }
    }

    public class FmItemViewHolder extends BaseViewHolder {
        private View coverLayout;
        private ImageView coverImage;
        private ImageView playIcon1;
        private ImageView playIcon2;
        private TextView nameText;
        private ImageView recomLabel; // 推荐标签
        private KwRequestOptions options; // 图片加载配置

        public FmItemViewHolder(@NonNull View itemView, KwRequestOptions options) {
            super(itemView);
            coverLayout = (ViewGroup) itemView.findViewById(R.id.layout_cover);
            coverImage = itemView.findViewById(R.id.iv_item_cover);
            nameText = itemView.findViewById(R.id.tv_item_name);
            playIcon1 = itemView.findViewById(R.id.iv_play1);
            playIcon2 = itemView.findViewById(R.id.iv_play2);
            recomLabel = itemView.findViewById(R.id.iv_recom_songlist_lable);
            this.options = options;
        }

        /**
         * whiteStyle true selects the deep background and deep text color, matching the adapter's
         * nightMode. Each bind reissues the cover load with the shared options through the
         * adapter's fragment, so a recycled row gets the new cover.
         */
        public void bind(FMContent item, boolean whiteStyle) {
            nameText.setText(item.getName());
            String url = item.getImageUrl();

            ImageLoader.with(RadioFmListAdapter.this.fragment).load(url).apply(options).into(coverImage);
            int resId = whiteStyle ? R.drawable.home_background_tab_deep : R.drawable.home_background_tab;
            ViewUtils.setBackgroundDrawable(SkinManager.getInstance().getDrawable(resId), itemView);
            resId = whiteStyle ? R.color.deep_text_c1 : R.color.shallow_text_c1;
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(resId), nameText);
        }
    }
}

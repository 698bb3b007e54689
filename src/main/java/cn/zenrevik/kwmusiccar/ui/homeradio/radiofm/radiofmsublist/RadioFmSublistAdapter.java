/*
 * Supplies grid items for an FM list. appendItems adds results to the end of a LinkedList and
 * refreshes the whole list. onCreateViewHolder inflates item_fm_small with one shared set of image
 * request options. Each bind loads the cover through the adapter's fragment and applies day or
 * night colors from deepTheme. setDeepTheme rebinds everything only when the flag changes. The
 * fragment plays straight from getItems, so positions here are the positions handed to playback.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radiofm.radiofmsublist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import baseadapter.BaseListAdapter;

import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import imageloader.ImageLoader;

import java.util.LinkedList;
import java.util.List;

import logging.Logger;
import app.skin.SkinManager;

class RadioFmSublistAdapter extends BaseListAdapter {

    private static final String TAG = "a";

    private LinkedList<FMContent> items = new LinkedList<>();
    /**
     * Built once and shared by every view holder this adapter creates.
     */
    private KwRequestOptions requestOptions = ImageLoader.getInstance().getOptionsBuilder().build();

    private boolean deepTheme;

    public RadioFmSublistAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        FmItemViewHolder vh = (FmItemViewHolder) holder;
        vh.bind(getItem(position), deepTheme);
    }

    @Override
    public FMContent getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list rather than a copy; the fragment hands it to playFm.
     */
    public LinkedList<FMContent> getItems() {
        return items;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_fm_small, parent, false);
        return new FmItemViewHolder(view, requestOptions);
    }

    public void appendItems(List<FMContent> items) {
        // Items are only ever added, never cleared, so each call extends what is already shown.
        this.items.addAll(items);
        Logger.log(TAG, "setBaseQukuItems " + items.size());
        notifyDataSetChanged();
    }

    public void setDeepTheme(boolean deepTheme) {
        // An unchanged flag skips the refresh, so repeated theme updates do not rebind every row.
        if (this.deepTheme != deepTheme) {
            this.deepTheme = deepTheme;
            notifyDataSetChanged();
        }
    }

    public class FmItemViewHolder extends BaseViewHolder {
        private ImageView cover;
        private TextView nameView;
        private KwRequestOptions options;

        public FmItemViewHolder(View itemView, KwRequestOptions options) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_item_cover);
            nameView = itemView.findViewById(R.id.tv_item_name);

            this.options = options;
        }

        public void bind(FMContent content, boolean deepTheme) {
            ImageView target = cover;
            nameView.setText(content.getName());
            String coverUrl = content.getImageUrl();

            // The image request goes through the fragment given to the adapter's constructor.
            ImageLoader.with(RadioFmSublistAdapter.this.fragment).load(coverUrl)
                    .apply(options)
                    .into(target);

            // Background and text color are set on every bind, because reused holders may have
            // been drawn under the other theme.
            ViewUtils.setBackground(SkinManager.getInstance().getDrawable(
                            deepTheme ? R.drawable.home_background_tab_deep : R.drawable.home_background_tab), itemView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(
                    deepTheme ? R.color.deep_text_c1 : R.color.shallow_text_c1), nameView);
        }
    }
}

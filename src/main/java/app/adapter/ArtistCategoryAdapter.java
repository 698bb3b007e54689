/*
 * Shows artist category tiles, each with a name, a content description and a cover image loaded
 * with a placeholder and error image. The number of tiles is capped at maxCount. setCategories
 * replaces the list and rebinds, while setMaxCount only stores the cap.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.bean.quku.ArtistCategoryInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import logging.Logger;
import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ArtistCategoryAdapter extends BaseListAdapter {
    private List<ArtistCategoryInfo> categories = new ArrayList<>();
    private KwRequestOptions requestOptions = ImageLoader.builder().placeholder(R.drawable.lyric_cover_loading_circle).error(R.drawable.lyric_cover_loading_circle).build();
    /**
     * Upper bound on shown rows. It starts at 0, so nothing shows until setMaxCount is given a
     * positive value.
     */
    private int maxCount;

    public ArtistCategoryAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
        ArtistCategoryHolder holder = (ArtistCategoryHolder) viewHolder;
        // Positions never exceed the cap, so only the first maxCount categories are ever read.
        ArtistCategoryInfo categoryInfo = getItem(position);
        ImageView coverView = holder.coverView;
        holder.nameView.setText(categoryInfo.getCategoryName());
        ContentDescUtils.setContentDesc(holder.itemView, categoryInfo.getCategoryName());
        ContentDescUtils.logDesc("ArtistTyeAdapter", categoryInfo.getCategoryName());
        String coverUrl = categoryInfo.getCategoryImageUrl();
        ImageLoader.with(fragment).load(coverUrl).apply(requestOptions).into(coverView);
    }

    @Override
    public ArtistCategoryInfo getItem(int position) {
        return categories.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is chosen by orientation, and both layouts must hold the cover and name ids
        // that the holder reads.
        return new ArtistCategoryHolder(LayoutInflater.from(KwApp.getInstance())
                .inflate(DeviceUtils.isVertical() ? R.layout.item_artist_type_vertical : R.layout.item_artist_type,
                        parent, false));
    }

    @Override
    public int getItemCount() {
        // The count is the smaller of list size and cap: 12 categories with maxCount 8 give 8
        // rows, and 5 categories with maxCount 8 give 5.
        return Math.min(categories.size(), maxCount);
    }

    public void setCategories(List<ArtistCategoryInfo> categories) {
        // Kept by reference, and it must be non-null because its size is logged.
        this.categories = categories;
        Logger.info("ArtistTyeAdapter", "setData " + categories.size());
        notifyDataSetChanged();
    }

    public void setMaxCount(int maxCount) {
        // There is no rebind here, so the new cap takes effect at the next notify, such as from
        // setCategories.
        this.maxCount = maxCount;
    }

    public static class ArtistCategoryHolder extends BaseViewHolder {
        private ImageView coverView;
        private TextView nameView;

        public ArtistCategoryHolder(@NonNull View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(R.id.iv_item_cover);
            this.nameView = itemView.findViewById(R.id.iv_artist_type);
        }
    }
}

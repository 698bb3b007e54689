/*
 * Shows artist search results, each with a name, a content description and a cover.
 * onCreateViewHolder first lets the account manager from ModuleFacade supply a holder, and
 * inflates its own row only when that returns null. setArtists and setCoverSize each rebind all
 * rows. The cover size applies only to rows this adapter inflates itself.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import logging.Logger;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchArtistAdapter extends BaseListAdapter {

    private List<ArtistInfo> artists = new ArrayList<>();
    private final KwRequestOptions requestOptions = ImageLoader.builder().placeholder(R.drawable.aritst_loading).error(R.drawable.aritst_loading).build();
    private int coverWidth;
    private int coverHeight;

    public SearchArtistAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SearchArtistHolder itemHolder = (SearchArtistHolder) holder;

        BaseQukuItem info = getItem(position);
        // The name color follows night mode and is reapplied on every bind, so a theme change
        // shows after a rebind.
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), itemHolder.nameView);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), itemHolder.nameView);
        }
        itemHolder.nameView.setText(info.getName());
        // The name is also set as the row's content description.
        ContentDescUtils.setContentDesc(holder.itemView, info.getName());
        ContentDescUtils.logDesc("SearchArtistAdapter", info.getName());
        String url = info.getImageUrl();
        ImageLoader.with(fragment).load(url).apply(requestOptions).into(itemHolder.coverView);
    }

    @Override
    public ArtistInfo getItem(int position) {
        // Rows map one to one onto artists, so position must be below its size.
        return artists.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A non-null holder from the account manager is returned as it is, which skips the layout
        // choice and sizing below.
        BaseViewHolder itemViewHolder = ModuleFacade.impl.getAccountManager().createViewHolder(this, parent, viewType);
        if (itemViewHolder != null) {
            return itemViewHolder;
        }

        int resId = DeviceUtils.isVertical() ? R.layout.item_search_artist_vertical : R.layout.item_search_artist;
        View itemView = LayoutInflater.from(KwApp.getInstance()).inflate(resId, parent, false);

        // Runs only when both sizes are non-zero. Padding is cleared if auto play is enabled, the
        // cover gets the exact size, and the name gets the cover's width.
        if (coverWidth != 0 && coverHeight != 0) {
            if (ModuleFacade.impl.isAutoPlayEnabled()) {
                itemView.setPadding(0, 0, 0, 0);
            }

            View itemCover = itemView.findViewById(R.id.iv_item_cover);
            ViewGroup.LayoutParams lp = itemCover.getLayoutParams();
            if (lp != null) {
                lp.width = coverWidth;
                lp.height = coverHeight;
                itemCover.setLayoutParams(lp);
            }

            View nameView = itemView.findViewById(R.id.tv_artist);
            ViewGroup.LayoutParams lpName = nameView.getLayoutParams();
            if (lpName != null) {
                lpName.width = coverWidth;
                nameView.setLayoutParams(lpName);
            }
        }
        return new SearchArtistHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    /**
     * Kept by reference, and it must be non-null because its size is logged.
     */
    public void setArtists(List<ArtistInfo> artists) {
        this.artists = artists;
        Logger.debug("SearchArtistAdapter", "setData " + artists.size());
        notifyDataSetChanged();
    }

    /**
     * Affects only holders created after this call, since binding never resizes.
     */
    public void setCoverSize(int w, int h) {
        this.coverWidth = w;
        this.coverHeight = h;
        notifyDataSetChanged();
    }

    public static class SearchArtistHolder extends BaseViewHolder {
        private ImageView coverView;
        private TextView nameView;

        public SearchArtistHolder(@NonNull View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_artist);
            this.coverView = itemView.findViewById(R.id.iv_item_cover);
        }
    }
}

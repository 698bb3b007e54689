/*
 * Shows artist rows with a name, a content description, a cover image and night or day text color.
 * Whether covers load depends on the loading flag. showLoading and hideLoading toggle that flag
 * and rebind every row. setCoverSize sets the item width and cover size that onCreateViewHolder
 * applies to new rows.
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
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import logging.Logger;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends BaseListAdapter {

    private List<ArtistInfo> artists = new ArrayList<>();
    private final KwRequestOptions requestOptions = ImageLoader.builder().placeholder(R.drawable.aritst_loading).error(R.drawable.aritst_loading).build();
    /**
     * While true, binding loads cover images; while false, covers are cleared. It starts false, so
     * no cover loads until showLoading is called.
     */
    private boolean loading = false;
    private int coverWidth;
    private int coverHeight;
    /**
     * Counts created holders for the debug log only.
     */
    private int createCount = 0;

    public ArtistAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    private boolean isLoading() {
        return loading;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        Logger.debug("ArtistAdapter", position + " viewHolder: " + viewHolder.hashCode());
        super.onBindViewHolder(viewHolder, position);
        ArtistHolder holder = (ArtistHolder) viewHolder;

        BaseQukuItem info = getItem(position);
        ImageView coverView = holder.coverView;

        holder.nameView.setText(info.getName());
        // The artist name doubles as the row's content description.
        ContentDescUtils.setContentDesc(holder.itemView, info.getName());
        ContentDescUtils.logDesc("ArtistAdapter", info.getName());

        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), holder.nameView);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), holder.nameView);
        }

        String url = info.getImageUrl();

        // Clearing the bitmap when not loading keeps a recycled holder from showing another
        // artist's cover.
        if (isLoading()) {
            ImageLoader.with(fragment).load(url).
                    apply(requestOptions).into(coverView);
        } else {
            coverView.setImageBitmap(null);
        }
    }

    @Override
    public ArtistInfo getItem(int position) {
        // No bounds check, so position must be below artists.size().
        return artists.get(position);
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Logger.debug("ArtistAdapteronCreateViewHolder", "i: " + createCount++);
        View itemView = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_artist, parent, false);

        // Runs only when both sizes are non-zero. Item width and cover box are set at creation, so
        // a later setCoverSize affects only holders created after it.
        if (coverWidth != 0 && coverHeight != 0) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp != null) {
                lp.width = coverWidth;
                itemView.setLayoutParams(lp);
            }

            View coverView = itemView.findViewById(R.id.iv_item_cover);
            ViewGroup.LayoutParams lpCover = coverView.getLayoutParams();
            if (lpCover != null) {
                lpCover.width = coverWidth;
                lpCover.height = coverHeight;
                coverView.setLayoutParams(lpCover);
            }
        }
        return new ArtistHolder(itemView);
    }

    /**
     * Turns cover loading off and clears every bound cover on the rebind.
     */
    public void hideLoading() {
        this.loading = false;
        notifyDataSetChanged();
    }

    public void showLoading() {
        this.loading = true;
        notifyDataSetChanged();
    }

    /**
     * Kept by reference, and it must be non-null because its size is logged.
     */
    public void setArtists(List<ArtistInfo> artists) {
        this.artists = artists;
        Logger.debug("ArtistAdapter", "setData " + artists.size());
        notifyDataSetChanged();
    }

    public void setCoverSize(int w, int h) {
        this.coverWidth = w;
        this.coverHeight = h;
        notifyDataSetChanged();
    }

    public static class ArtistHolder extends BaseViewHolder {
        private ImageView coverView;
        private TextView nameView;

        public ArtistHolder(@NonNull View itemView) {
            super(itemView);
            this.coverView = itemView.findViewById(R.id.iv_item_cover);
            this.nameView = itemView.findViewById(R.id.tv_artist);
        }
    }
}

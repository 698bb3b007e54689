/*
 * Binds a list of BookBean albums into grid or list cells, each showing a name and a
 * center-cropped cover with rounded corners. The constructor builds one set of image request
 * options, and every bind reuses it. setAlbums swaps in a new backing list and setCoverSize stores
 * a fixed cover size; each then refreshes the whole adapter. onCreateViewHolder picks a vertical
 * or horizontal cell layout. Only when both stored cover dimensions are non-zero does it resize
 * the cover and match the name's width to it.
 */
package app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.delegate.ModuleFacade;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter2 extends BaseListAdapter {

    /**
     * setAlbums assigns the caller's list directly, so later changes the caller makes to that list
     * change what is shown, without any notification.
     */
    private List<BookBean> albums = new ArrayList<>();
    private KwRequestOptions requestOptions;

    /**
     * Zero means "not set". Custom sizing only applies once both width and height are non-zero.
     */
    private int coverWidth;
    private int coverHeight;

    public AlbumAdapter2(Fragment fragment, Context context) {
        super(fragment);
        Resources resources = context.getResources();
        // The corner radius comes from a dimension resource in pixels and is shared by every cover
        // load.
        int radius = resources.getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        requestOptions = ImageLoader.newOptions().centerCrop().transform(new RoundCornerOptions(context, radius));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        // Every bind resets these visibilities, so each cell shows album content and never the ad
        // banner.
        viewHolder.adBanner.setVisibility(View.GONE);
        viewHolder.name.setVisibility(View.VISIBLE);
        viewHolder.cover.setVisibility(View.VISIBLE);

        // The color is read from the current night mode on each bind, so a theme switch shows up
        // on the next rebind.
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.name);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.name);
        }
        final BookBean album = getItem(position);
        viewHolder.name.setText(album.mName);
        String albumArt = album.mImgUrl;
        ImageLoader.withContext(viewHolder.cover.getContext())
                .load(albumArt)
                .apply(requestOptions)
                .into(viewHolder.cover);
    }

    @Override
    public BookBean getItem(int position) {
        // There is no bounds check, so position must be below getItemCount.
        return albums.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layOutId = DeviceUtils.isVerticalLayout() ? R.layout.item_album_vertical : R.layout.item_album;
        View inflate = LayoutInflater.from(parent.getContext()).inflate(layOutId, parent, false);
        // Both values must be non-zero. For example, setCoverSize(200, 0) leaves the inflated
        // layout at its own sizes.
        if (coverWidth != 0 && coverHeight != 0) {
            // Compact mode removes the cell padding, but only in the custom-size path.
            if (ModuleFacade.impl.isCompactMode()) {
                inflate.setPadding(0, 0, 0, 0);
            }

            View cover = inflate.findViewById(R.id.img_cover);
            ViewGroup.LayoutParams coverParams = cover.getLayoutParams();
            // Null layout params are skipped, and the cover keeps its XML size.
            if (coverParams != null) {
                coverParams.width = coverWidth;
                coverParams.height = coverHeight;
                cover.setLayoutParams(coverParams);
            }
            View name = inflate.findViewById(R.id.text_name);
            ViewGroup.LayoutParams nameParams = name.getLayoutParams();
            if (nameParams != null) {
                // Only the width is forced to the cover width, so the label lines up under the
                // cover; its height is untouched.
                nameParams.width = coverWidth;
                name.setLayoutParams(nameParams);
            }
        }
        return new AlbumViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void setAlbums(List<BookBean> list) {
        this.albums = list;
        notifyDataSetChanged();
    }

    public void setCoverSize(int width, int height) {
        coverWidth = width;
        coverHeight = height;
        // Sizing is applied in onCreateViewHolder, so it reaches cells as their holders are
        // inflated. This refresh only rebinds them.
        notifyDataSetChanged();
    }

    /**
     * Caches the name, cover and ad banner views that onBindViewHolder reads.
     */
    public static class AlbumViewHolder extends BaseViewHolder {
        private TextView name;
        private ImageView cover;             // 封面
        private BannerRecyclerView adBanner; // 广告

        public AlbumViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text_name);
            cover = itemView.findViewById(R.id.img_cover);
            adBanner = itemView.findViewById(R.id.search_album_ad);
        }
    }

}

/*
 * Shows collected albums as a cover with a name under it. onBindViewHolder casts the holder and
 * hands off to the private bindItem. bindItem hides the layout's ad container, sets the text color
 * for the current skin, and fills name, accessibility text and a rounded cover. setItemSize fixes
 * the cover size for holders created afterwards, and setData swaps in the caller's list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;
import app.skin.SkinManager;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.ArrayList;
import java.util.List;

public class CollectionAlbumAdapter extends BaseListAdapter {
    private List<AlbumInfo> albums = new ArrayList<>();
    private KwRequestOptions requestOptions;
    private int itemWidth;
    private int itemHeight;

    public CollectionAlbumAdapter(Fragment fragment) {
        super(fragment);
        // getContext is used directly, so the fragment must be attached when the adapter is
        // constructed.
        Context context = fragment.getContext();
        int songListRadius = context.getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);

        // Built once and shared: a placeholder plus rounded corners of the songlist_cover_radius
        // size.
        requestOptions = ImageLoader.defaultOptions().placeholder().transform(new RoundCornerOptions(context, songListRadius));
    }

    private void bindItem(AlbumViewHolder viewHolder, int position) {
        // The ad container in the layout is hidden on every bind, and the name and cover are
        // forced visible, so a reused row always shows album content.
        viewHolder.adContainer.setVisibility(View.GONE);
        viewHolder.nameText.setVisibility(View.VISIBLE);
        viewHolder.coverImage.setVisibility(View.VISIBLE);

        // The text color follows the skin's night mode on each bind.
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.nameText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.nameText);
        }
        // Read through the BaseQukuItem type because only the name and image URL are used.
        BaseQukuItem item = getItem(position);
        viewHolder.nameText.setText(item.getName());
        ContentDescUtils.setContentDescription(viewHolder.itemView, item.getName());
        // Logs the description under the tag MyCollectionAlbumAdapter.
        ContentDescUtils.logDescription("MyCollectionAlbumAdapter", item.getName());
        String cover = item.getImageUrl();
        ImageLoader.with(fragment)
                .load(cover)
                .apply(requestOptions)
                .into(viewHolder.coverImage);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        bindItem(viewHolder, position);
    }

    public static class AlbumViewHolder extends BaseListAdapter.BaseViewHolder {
        private TextView nameText;
        private ImageView coverImage;
        private BannerRecyclerView adContainer;
        public AlbumViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.text_name);
            coverImage = (ImageView) itemView.findViewById(R.id.img_cover);
            adContainer = (BannerRecyclerView)itemView.findViewById(R.id.search_album_ad);
        }
    }

    @Override
    public AlbumInfo getItem(int position) {
        return albums.get(position);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(KwApp.getInstance())
                .inflate(R.layout.item_album, parent, false);

        // The cover is resized only when both sizes are nonzero. For example, setItemSize(180,
        // 180) gives 180×180 covers, and otherwise the layout's size stands.
        if (itemWidth != 0 && itemHeight != 0) {
            View coverView = itemView.findViewById(R.id.img_cover);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                coverView.setLayoutParams(layoutParams);
            }
        }

        return new AlbumViewHolder(itemView);
    }

    public void setData(List<AlbumInfo> ones) {
        // The caller's list object is kept rather than copied.
        albums = ones;
        notifyDataSetChanged();
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        // Sizes are read in onCreateViewHolder, so only holders created after this call get them.
        notifyDataSetChanged();
    }
}

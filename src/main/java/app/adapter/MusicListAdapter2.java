/*
 * Shows music lists as a cover with a name under it. The item layout follows device orientation.
 * When setItemSize has given nonzero sizes, every newly created row gets its cover set to that
 * size and its name set to the same width. In compact layouts the row's padding is also removed.
 * Each bind fills the name, accessibility text and rounded cover, then applies the day or night
 * text color.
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
import app.delegate.ModuleFacade;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;
import app.skin.SkinManager;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter2 extends BaseListAdapter {
    private List<MusicList> musicLists = new ArrayList<>();
    /**
     * Fixed at construction: a placeholder plus rounded corners of the songlist_cover_radius size.
     */
    private final KwRequestOptions requestOptions;
    private int itemWidth;
    private int itemHeight;

    public MusicListAdapter2(Fragment fragment) {
        super(fragment);
        // getContext is used directly for resources, so the fragment must be attached when the
        // adapter is built.
        Context context = fragment.getContext();

        int songListRadius = context.getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        requestOptions = ImageLoader.defaultOptions().placeholder().transform(new RoundCornerOptions(context, songListRadius));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        MusicListViewHolder h = (MusicListViewHolder) holder;
        MusicList item = getItem(position);

        h.nameText.setText(item.getName());
        ContentDescUtils.setContentDescription(h.itemView, item.getName());
        // Logs the description under the tag MyMusicListAdapter.
        ContentDescUtils.logDescription("MyMusicListAdapter", item.getName());
        // The cover comes from getCoverUrl, where the album-style adapters use getImageUrl.
        String cover = item.getCoverUrl();
        ImageLoader.with(fragment)
                .load(cover)
                .apply(requestOptions)
                .into(h.coverImage);

        // The color is reapplied on every bind so a recycled row follows the current skin mode.
        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), h.nameText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), h.nameText);
        }
    }

    public static class MusicListViewHolder extends BaseListAdapter.BaseViewHolder {
        private TextView nameText;
        private ImageView coverImage;
        public MusicListViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            coverImage = (ImageView) itemView.findViewById(R.id.img_cover);
        }
    }

    @Override
    public MusicList getItem(int position) {
        return musicLists.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(KwApp.getInstance())
                .inflate((DeviceUtils.isVertical() ? R.layout.item_album_vertical :  R.layout.item_album), parent, false);

        if (itemWidth != 0 && itemHeight != 0) {
            // Only compact layouts lose the row padding. Other layouts keep their padding around
            // the resized cover.
            if(ModuleFacade.impl.isCompactLayout()) {
                itemView.setPadding(0, 0, 0, 0);
            }
            View coverView = itemView.findViewById(R.id.img_cover);
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                coverView.setLayoutParams(layoutParams);
            }
            // The name is made as wide as the cover, so the text stays within the cover's width.
            // For example, with itemWidth 180 both the cover and the name are 180 wide.
            View nameView = itemView.findViewById(R.id.text_name);
            layoutParams = nameView.getLayoutParams();
            if (null != layoutParams) {
                layoutParams.width = itemWidth;
                nameView.setLayoutParams(layoutParams);
            }
        }

        return new MusicListViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return musicLists.size();
    }

    public void setData(List<MusicList> ones) {
        // The caller's list object becomes the data directly, with no copy.
        musicLists = ones;
        notifyDataSetChanged();
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        // Sizes are applied only when holders are created, so rows that already exist keep their
        // earlier size.
        notifyDataSetChanged();
    }
}

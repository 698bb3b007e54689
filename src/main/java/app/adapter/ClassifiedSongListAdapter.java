/*
 * Shows category cards from a KwList of CategoryListInfo, each with a name, a cover and an overlay
 * image on top. The KwList is kept by reference, so getItem and getItemCount read its current
 * inner list, and a missing KwList or list counts as empty. Cover and overlay share one set of
 * image options built in the constructor. setItemSize stores a fixed row size that
 * onCreateViewHolder applies only to rows it creates.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.CategoryListInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class ClassifiedSongListAdapter extends BaseListAdapter {
    private final KwRequestOptions imageOptions;
    private final KwList<CategoryListInfo> categories;
    private int itemWidth;
    private int itemHeight;

    /**
     * requireContext throws if the fragment is not attached, so the adapter must be built while it
     * is attached.
     */
    public ClassifiedSongListAdapter(Fragment fragment, KwList<CategoryListInfo> categories) {
        super(fragment);
        this.categories = categories;
        int radius = fragment.requireContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        // The cover is circle-cropped and then given rounded corners with the
        // songlist_cover_radius dimension.
        imageOptions = ImageLoader.getInstance().options()
                .transform(new CircleCrop(), new RoundCornerOptions(fragment.requireContext(), radius));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Holders of any other type are left untouched.
        if (holder instanceof ClassifiedSongListViewHolder) {
            ClassifiedSongListViewHolder viewHolder = (ClassifiedSongListViewHolder) holder;
            CategoryListInfo category = getItem(position);
            // getItem yields null when the KwList or its list is missing.
            if (category == null) return;
            ImageView coverImage = viewHolder.coverImage;
            viewHolder.nameText.setText(category.getName());

            String coverUrl = category.getCoverUrl();
            ImageLoader.with(fragment)
                    .load(coverUrl)
                    .apply(imageOptions)
                    .into(coverImage);
            // No URL is loaded into the overlay, only a placeholder drawable with the same options
            // as the cover.
            ImageLoader.with(fragment)
                    .placeholder(R.drawable.shap_img_mantle)
                    .apply(imageOptions)
                    .into(viewHolder.mantleImage);
            // The category name becomes the row's content description, and it is also logged under
            // this adapter's tag.
            ContentDescUtils.setContentDesc(viewHolder.itemView, category.getName());
            ContentDescUtils.logContentDesc("ClassifiedSongListAdapter", category.getName());
        }
    }

    @Override
    public CategoryListInfo getItem(int position) {
        if (categories == null || categories.getList() == null) {
            return null;
        } else {
            return categories.getList().get(position);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(KwApp.getInstance());
        View view = inflater.inflate(R.layout.item_calssified_song_list, parent, false);
        // Applied only when both sizes are non-zero, and only here at creation, so existing rows
        // keep their old size.
        if (itemWidth != 0 && itemHeight != 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The params come from inflating against the parent; the null check keeps the inflated
            // size if none were made.
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                view.setLayoutParams(layoutParams);
            }
        }

        ClassifiedSongListViewHolder viewHolder = new ClassifiedSongListViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        if (categories == null || categories.getList() == null) {
            return 0;
        }
        return categories.getList().size();
    }

    /**
     * Stores the size for rows created later, then rebinds the list.
     */
    public void setItemSize(int w, int h) {
        itemWidth = w;
        itemHeight = h;
        notifyDataSetChanged();
    }

    public static class ClassifiedSongListViewHolder extends BaseViewHolder {
        private TextView nameText;
        private ImageView coverImage;
        private ImageView mantleImage;

        public ClassifiedSongListViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_item_cover);
            nameText = itemView.findViewById(R.id.tv_item_name);
            mantleImage = itemView.findViewById(R.id.iv_item_mantle);
        }
    }
}

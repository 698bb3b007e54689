/*
 * Lists videos with a title and a rounded cover, using a vertical or horizontal row layout chosen
 * from the screen orientation. Cover images load at a fixed size taken from dimensions, using
 * options built once in the constructor. setItemSize stores a row width and cover size that
 * onCreateViewHolder applies to each row it creates. setVideos keeps the caller's list by
 * reference and rebinds.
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

import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import logging.Logger;
import cn.zenrevik.base.bean.video.Video;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseListAdapter {
    private static final String logTag = BillboardAdapter.class.getSimpleName();
    private List<Video> videos = new ArrayList<>();
    private final KwRequestOptions imageOptions;
    private int itemWidth;
    private int itemHeight;

    public VideoAdapter(Fragment fragment) {
        super(fragment);
        // Falls back to the application context when the fragment has no context yet, so the
        // adapter can be built before the fragment is attached.
        Context context = fragment.getContext();
        if (context == null) {
            context = KwApp.getInstance();
        }
        int radius = context.getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        int bw = context.getResources().getDimensionPixelSize(R.dimen.search_result_mv_w);
        int bh = context.getResources().getDimensionPixelSize(R.dimen.search_result_mv_h);
        // Covers are requested at the search_result_mv width and height and get rounded corners.
        imageOptions = ImageLoader.getInstance().options()
                .override(bw, bh)
                .transform(new RoundCornerOptions(context, radius, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        Video video = getItem(position);

        if (SkinManager.getInstance().isNightMode()) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.titleText);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.titleText);
        }
        viewHolder.titleText.setText(video.getTitle());

        String coverUrl = video.getCoverUrl();
        ImageLoader.with(fragment)
                .load(coverUrl)
                .apply(imageOptions)
                .into(viewHolder.coverImage);
    }

    @Override
    public Video getItem(int position) {
        return videos.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is picked when a row is created, so rows already made keep their layout.
        int id = DeviceUtils.isVerticalScreen() ? R.layout.item_video_vertical : R.layout.item_video;
        LayoutInflater inflater = LayoutInflater.from(KwApp.getInstance());
        View view = inflater.inflate(id, parent, false);
        // Applied only when both sizes are non-zero. The row gets only the width, while the cover
        // gets both width and height.
        if (itemWidth != 0 && itemHeight != 0) {
            // In compact layout mode the row's padding is cleared before the sizes are set.
            if (ModuleFacade.impl.isCompactLayout()) {
                view.setPadding(0, 0, 0, 0);
            }
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                view.setLayoutParams(layoutParams);
            }

            // Both layouts must contain img_cover, because its params are read without a null
            // check on the view.
            View img = view.findViewById(R.id.img_cover);
            ViewGroup.LayoutParams layoutParams1 = img.getLayoutParams();
            if (layoutParams1 != null) {
                layoutParams1.width = itemWidth;
                layoutParams1.height = itemHeight;
                img.setLayoutParams(layoutParams1);
            }
        }

        VideoViewHolder viewHolder = new VideoViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Kept by reference; its size is logged before the rebind.
     */
    public void setVideos(List<Video> videos) {
        this.videos = videos;
        Logger.debug(logTag, "setData " + videos.size());
        notifyDataSetChanged();
    }

    /**
     * Stores the size for rows created later, then rebinds the list.
     */
    public void setItemSize(int w, int h) {
        itemWidth = w;
        itemHeight = h;
        notifyDataSetChanged();
    }

    public static class VideoViewHolder extends BaseViewHolder {
        private TextView titleText;
        private ImageView coverImage;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text_name);
            coverImage = itemView.findViewById(R.id.img_cover);
        }
    }
}

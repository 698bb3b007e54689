/*
 * Binds song sheet entries to cover cards. Each card has a name, a rounded cover loaded through
 * ImageLoader, and a play button that shows the pause icon only on the row equal to
 * playingPosition. Rows come from setData and the row limit from setMaxCount, and the adapter
 * shows the smaller of the two. A tap on a play button goes to the OnPlayClickListener with this
 * adapter and the row position, so the listener can mark that row with setPlayingPosition.
 */
package cn.zenrevik.kwmusiccar.ui.musiclib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import baseadapter.BaseListAdapter;
import cn.zenrevik.base.bean.quku.CategoryListInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

/**
 * Song sheet covers of the music library with a play/pause button, showing at most maxCount.
 */
public class SongSheetAdapter extends BaseListAdapter {
    private final List<CategoryListInfo> sheets = new ArrayList<>();
    private final KwRequestOptions requestOptions;
    private OnPlayClickListener playClickListener;
    /** -1 means no row shows the pause icon. */
    private int playingPosition = -1;
    /**
     * Starts at 0, so getItemCount returns 0 until setMaxCount is called with a positive count.
     */
    private int maxCount;

    public SongSheetAdapter(Fragment fragment) {
        super(fragment);
        // The corner radius is read once from a dimension and kept in requestOptions, which every
        // bind reuses for its cover image.
        int radius = fragment.getContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        requestOptions = ImageLoader.defaultOptions().centerCrop().placeholder().transform(new RoundCornerOptions(radius));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final SheetViewHolder viewHolder = (SheetViewHolder) holder;
        CategoryListInfo item = getItem(position);
        viewHolder.nameText.setText(item.getName());
        ContentDescUtils.setContentDescription(viewHolder.itemView, item.getName());
        ImageLoader.with(fragment).load(item.getImageUrl()).apply(requestOptions).into(viewHolder.coverImage);
        // Each bind sets the icon one way or the other, so a recycled holder never keeps the icon
        // from its previous row.
        viewHolder.playButton.setImageResource(position == playingPosition ? R.mipmap.pause_icon : R.mipmap.play_icon);
        viewHolder.playButton.setOnClickListener(v -> {
            if (playClickListener != null) {
                // The position is the one captured at bind time; setPlayingPosition rebinds every
                // row, which renews it.
                playClickListener.onPlayClick(SongSheetAdapter.this, viewHolder.playButton, position);
            }
        });
    }

    static class SheetViewHolder extends BaseListAdapter.BaseViewHolder {
        private final ImageView coverImage;
        private final TextView nameText;
        private final ImageView playButton;

        SheetViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_item_cover);
            nameText = itemView.findViewById(R.id.tv_item_name);
            playButton = itemView.findViewById(R.id.iv_play);
        }
    }

    public interface OnPlayClickListener {
        void onPlayClick(SongSheetAdapter adapter, View playButton, int position);
    }

    /** Rebinds every row so that the old and new playing rows both swap icons. */
    public void setPlayingPosition(int position) {
        playingPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // With 12 sheets and maxCount 8, eight rows show; with 5 sheets and maxCount 8, five rows
        // show.
        return Math.min(sheets.size(), maxCount);
    }

    @Override
    public CategoryListInfo getItem(int position) {
        return sheets.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends on DeviceUtils.isVertical(), and the view is inflated with the
        // application instance rather than the parent's context.
        View itemView = LayoutInflater.from(KwApp.getInstance()).inflate(DeviceUtils.isVertical()
                ? R.layout.item_song_sheet_bg_vertical : R.layout.item_song_sheet_bg, parent, false);
        return new SheetViewHolder(itemView);
    }

    public void setData(List<CategoryListInfo> data) {
        // A null list leaves the adapter empty and still notifies, which clears any rows already
        // shown.
        sheets.clear();
        if (data != null) {
            sheets.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Does not notify; the new limit shows at the next refresh. */
    public void setMaxCount(int count) {
        maxCount = count;
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        playClickListener = listener;
    }
}

/*
 * Shows a capped list of billboard covers, each with a play/pause button. setData copies the
 * billboards in, and setMaxCount caps how many rows appear. Each bind loads the cover with shared
 * rounded-corner options and wires the play button to the registered listener. setPlayingPosition
 * marks one row with the pause icon and rebinds every row. setMaxCount and setOnPlayClickListener
 * must both be called before rows appear or a button is tapped.
 */
package app.adapter;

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
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import java.util.ArrayList;
import java.util.List;

public class BillboardAdapter extends BaseListAdapter {
    /**
     * The adapter owns this list. setData replaces its contents but never swaps in the caller's
     * list object.
     */
    private List<BillboardInfo> billboards = new ArrayList<>();
    private OnPlayClickListener playClickListener;
    /**
     * -1 means no row is playing. Only the row whose position equals this value shows the pause
     * icon.
     */
    private int playingPosition = -1;
    private KwRequestOptions requestOptions;
    private int coverRadius;
    /**
     * Starts at 0, so getItemCount reports no rows until setMaxCount supplies a positive cap.
     */
    private int maxCount;

    public BillboardAdapter(Fragment fragment, int coverRadius) {
        super(fragment);
        this.coverRadius = coverRadius;

        int r = fragment.getContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);

        // Built once and reused on every bind: each cover is center-cropped and its corners
        // rounded by the songlist_cover_radius dimension read above.
        requestOptions = ImageLoader.defaultOptions().centerCrop().placeholder().transform(new RoundCornerOptions(r));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final BillboardViewHolder viewHolder = (BillboardViewHolder) holder;
        BillboardInfo item = getItem(position);

        ImageView ivCover = viewHolder.coverImage;
        viewHolder.nameText.setText(item.getName());
        // The name is hidden in every row, but the content description set below still carries it
        // for accessibility.
        viewHolder.nameText.setVisibility(View.GONE);

        ContentDescUtils.setContentDescription(viewHolder.itemView, item.getName());
        String cover = item.getImageUrl();
        ImageLoader.with(fragment)
                .load(cover)
                .apply(requestOptions)
                .into(ivCover);

        // The play icon is reset first because holders are recycled. A holder that showed pause
        // for an earlier position must go back to play when it no longer matches playingPosition.
        viewHolder.playButton.setImageResource(R.mipmap.play_icon);
        if (position == playingPosition) {
            viewHolder.playButton.setImageResource(R.mipmap.pause_icon);
        }

        viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed on is the one captured when this row was bound. The listener
                // field is read directly, so setOnPlayClickListener must have been called before
                // any tap.
                playClickListener.onPlayClick(BillboardAdapter.this, viewHolder.playButton, position);
            }
        });
    }

    public static class BillboardViewHolder extends BaseListAdapter.BaseViewHolder {
        private ImageView coverImage;
        private TextView nameText;
        private ImageView playButton;
        public BillboardViewHolder(View itemView) {
            super(itemView);

            coverImage = (ImageView) itemView.findViewById(R.id.iv_item_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_name);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);
        }
    }

    public interface OnPlayClickListener {
        void onPlayClick(BillboardAdapter adapter, View playButton, int playingPosition);
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
        // A full rebind lets the old row drop its pause icon while the new row gains it. For
        // example, moving from 2 to 5 updates both rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 12 billboards with maxCount 6 shows 6 rows, and 4 billboards with maxCount
        // 6 shows 4.
        return Math.min(billboards.size(), maxCount);
    }

    @Override
    public BillboardInfo getItem(int position) {
        return billboards.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(KwApp.getInstance())
                .inflate(DeviceUtils.isVertical() ? R.layout.item_song_sheet_bg_vertical : R.layout.item_song_sheet_bg, parent, false);
        return new BillboardViewHolder(itemView);
    }

    public void setData(List<BillboardInfo> ones) {
        billboards.clear();
        // The elements are copied, so later changes to the caller's list don't reach the adapter
        // until setData runs again.
        billboards.addAll(ones);
        notifyDataSetChanged();
    }

    public void setMaxCount(int count) {
        // No refresh happens here. The new cap takes effect on the next notify, such as the one in
        // setData.
        maxCount = count;
    }

    public void setOnPlayClickListener(OnPlayClickListener music) {
        playClickListener = music;
    }
}

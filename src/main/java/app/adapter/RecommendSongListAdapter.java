/*
 * A list of recommended song lists, each showing a rounded cover, a name and a play/pause button.
 * The constructor registers a PlayerStateManager listener, so every player state change rebinds
 * all rows and keeps the play/pause icons current; onDetach removes that listener. The layout
 * depends on whether the module facade is enabled, the device is a pad, or neither. Play-button
 * clicks report the row position to the OnItemClickListener.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import baseadapter.BaseListAdapter;
import app.delegate.ModuleFacade;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;
import logging.Logger;
import app.skin.SkinManager;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import java.util.ArrayList;
import java.util.List;

public class RecommendSongListAdapter extends BaseListAdapter {

    /**
     * The log tag used when setSongs reports the item count.
     */
    private static final String TAG = "y0";

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds the cover container, cover image, name and play button of one row.
     */
    public static class RecommendViewHolder extends BaseViewHolder {
        private ImageView coverView;
        private TextView nameView;
        private ViewGroup coverLayout;
        private ImageView playView;


        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            coverLayout = itemView.findViewById(R.id.layout_cover);
            coverView = itemView.findViewById(R.id.iv_item_cover);
            nameView = itemView.findViewById(R.id.tv_item_name);
            playView = itemView.findViewById(R.id.iv_play1);

        }
    }

    /**
     * Replaced by reference in setSongs, not copied.
     */
    private List<SongListInfo> songs = new ArrayList<>();
    private int itemWidth;
    private int itemHeight;
    private OnItemClickListener itemClickListener;

    public RecommendSongListAdapter(Fragment fragment) {
        super(fragment);
        // requireContext throws IllegalStateException when the fragment has no context, so the
        // adapter must be built while the fragment is attached.
        int radius = fragment.requireContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        // A snapshot of the night mode at construction; later changes arrive only through
        // setDarkMode.
        darkMode = SkinManager.getInstance().isNightMode();
        // One rounded-corner options object, built from the dimension radius, is reused for every
        // cover load.
        requestOptions = ImageLoader.getInstance().builder().transform(new RoundCornerOptions(fragment.requireContext(), radius));
        playerStateListener = new PlayerStateManager.PlayerStateListener() {
            @Override
            public void onStateChanged(PlayerState playerState) {
                onPlayerStateChanged(playerState);
            }
        };
        // Must be paired with the removal in onDetach, which is the only place the listener is
        // unregistered.
        PlayerStateManager.getInstance().addPlayerStateListener(playerStateListener);
    }

    /**
     * The state itself is not inspected; any change rebinds every row so isPlayingFromList is
     * asked again.
     */
    private void onPlayerStateChanged(PlayerState playerState) {
        notifyDataSetChanged();
    }

    /** Lets PlayerStateRelay hand a state change to the adapter. */
    static void forwardPlayerState(RecommendSongListAdapter adapter, PlayerState playerState) {
        adapter.onPlayerStateChanged(playerState);
    }

    private KwRequestOptions requestOptions;

    private boolean darkMode;

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
        SongListInfo info = getItem(position);
        ImageView imageView = viewHolder.coverView;
        viewHolder.nameView.setText(info.getName());
        // Uses the adapter's darkMode flag rather than querying SkinManager on each bind.
        if (darkMode) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.nameView);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.nameView);
        }
        // Falls back to the default picture URL when the list's own URL is empty.
        String picPath = StringUtils.isEmpty(info.getPicUrl()) ? info.getDefaultPicUrl() : info.getPicUrl();
        ImageLoader.with(context).load(picPath).apply(requestOptions).into(imageView);
        // Shows the pause icon only for the list the player is currently playing from, matched by
        // id.
        if (PlayerStateManager.getInstance().isPlayingFromList(info.getId())) {
            viewHolder.playView.setImageResource(R.drawable.icon_pause);
        } else {
            viewHolder.playView.setImageResource(R.drawable.icon_play);
        }
        // A new listener per bind captures that bind's position. It calls the item click listener
        // without a null check, so setOnItemClickListener must be called before the button can be
        // clicked.
        viewHolder.playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position);
            }
        });


    }


    private final PlayerStateManager.PlayerStateListener playerStateListener;

    @Override
    public void onDetach() {
        PlayerStateManager.getInstance().removePlayerStateListener(playerStateListener);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongListInfo getItem(int position) {
        return songs.get(position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Three paths: the module-enabled path uses the vertical layout with optional sizing, a
        // pad uses the vertical layout unsized, and otherwise the standard layout is used.
        BaseViewHolder viewHolder = null;
        if (ModuleFacade.impl.isEnabled()) {
            View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_recommend_module_detail_ver, parent, false);
            viewHolder = new RecommendViewHolder(view);
            // Sizing applies only when both values are non-zero. The root gets only the width,
            // while the cover container gets the exact width and height.
            if (itemWidth != 0 && itemHeight != 0){
                LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = itemWidth;
                    view.setLayoutParams(layoutParams);
                }
                ViewGroup viewGroup = ((RecommendViewHolder) viewHolder).coverLayout;
                if (viewGroup != null) {
                    layoutParams = viewGroup.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.width = itemWidth;
                        layoutParams.height = itemHeight;
                        viewGroup.setLayoutParams(layoutParams);
                    }
                }
            }
        } else if (DeviceUtils.isPad()) {
            View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_recommend_module_detail_ver, parent, false);
            viewHolder = new RecommendViewHolder(view);
        } else {
            View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_recommend_module_detail, parent, false);
            viewHolder = new RecommendViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Stores the caller's list. A null list fails with a NullPointerException at the size log.
     */
    public void setSongs(List<SongListInfo> songs) {
        this.songs = songs;
        Logger.d(TAG, "setData " + songs.size());
        notifyDataSetChanged();
    }

    /**
     * The sizes are read only in the module-enabled branch of onCreateViewHolder, so holders that
     * already exist keep their earlier size.
     */
    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDarkMode(boolean darkMode) {
        // Skips the rebind when the mode is unchanged.
        if (this.darkMode != darkMode) {
            this.darkMode = darkMode;
            notifyDataSetChanged();
        }
    }
}

/*
 * Shows the modules of a hi-res zone as RecyclerView rows, each with a cover, a title and a play
 * button whose icon follows the player. setData copies the list into the adapter, and
 * onBindViewHolder binds each row from it. A full bind loads the cover, picks the play or pause
 * icon from PlayerStateManager and colours the title. The constructor registers an
 * AlbumPlayerListener with PlayerStateManager, and dispatchPlayerState rebinds every row when
 * handed a new state. setDarkMode only recolours titles through a payload, while setCoverSize and
 * setItemPlayListener supply values that are read when holders are created.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresalbum;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import app.skin.SkinManager;
import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;

import listener.AlbumPlayerListener;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import baseadapter.BaseListAdapter;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for zone modules. It listens to player state to refresh the play and pause icons, so
 * unregisterListener must be called once it is no longer used.
 */
public class HiResAlbumAdapter extends BaseListAdapter {
    private static final String TAG = "a";
    /**
     * Rounded-corner image options built once in the constructor and shared by every holder this
     * adapter creates.
     */
    private final KwRequestOptions coverOptions;
    private boolean darkMode;
    /**
     * Full copy of the last list passed to setData; modules is refilled from it and is the list
     * that getItemCount and getItem read.
     */
    private List<HiResZone.HiResModule> allModules = new ArrayList<>();
    private List<HiResZone.HiResModule> modules = new ArrayList<>();
    /**
     * Cover size in pixels for auto-play layouts; while either side is 0 the inflated row keeps
     * its own padding and size.
     */
    private int coverWidth;
    private int coverHeight;
    private final PlayerStateManager.PlayerStateListener playerListener;
    /**
     * Handed to each holder when it is created, so a listener set later reaches only holders
     * created after that.
     */
    private OnItemPlayListener clickListener;

    public HiResAlbumAdapter(Fragment fragment) {
        super(fragment);

        int roundRadius =
                fragment.requireContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        coverOptions = ImageLoader.getInstance().createOptions().transform(new RoundCornerOptions(fragment.requireContext(), roundRadius));
        playerListener = new AlbumPlayerListener(this);
        // Registered here for the adapter's whole life; unregisterListener removes it.
        PlayerStateManager.getInstance().addPlayerStateListener(playerListener);
    }

    /**
     * Static entry point that forwards a player state to the given adapter; the instance must not
     * be null.
     */
    public static void dispatchPlayerState(HiResAlbumAdapter instance, PlayerState state) {
        instance.onPlayerStateChanged(state);
    }

    /**
     * The state itself is ignored: every row is rebound, so each one re-reads isPlayingFromList
     * and swaps its play or pause icon.
     */
    private void onPlayerStateChanged(PlayerState state) {
        notifyDataSetChanged();
    }

    @Override
    public void unregisterListener() {
        PlayerStateManager.getInstance().removePlayerStateListener(playerListener);
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    public interface OnItemPlayListener {
        void onItemPlay(int position);
    }

    @Override
    public HiResZone.HiResModule getItem(int position) {
        return modules.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        AlbumItemViewHolder viewHolder = (AlbumItemViewHolder) holder;
        // An empty payload list means a full bind. A payload of 0 comes from setDarkMode and only
        // recolours the title, leaving the cover and icon untouched.
        if (payloads.isEmpty()) {
            viewHolder.bind(getItem(position), darkMode, fragment);
        } else {
            if (payloads.contains(0)) {
                viewHolder.applyTextColor(darkMode);
            }
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A holder from the account manager takes precedence; this adapter inflates its own row
        // only when that call returns null.
        AppDelegate delegate = ModuleFacade.impl;
        BaseViewHolder holder = delegate.getAccountManager().createViewHolder(this, parent, viewType);
        if (holder != null) {
            return holder;
        }
        if (delegate.isAutoPlayEnabled()) {
            View itemView = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_radio_audio, parent,
                    false);
            holder = new AlbumItemViewHolder(itemView, coverOptions, clickListener);

            // Padding is removed and sizes are forced only when setCoverSize gave both sides a
            // non-zero value. For example, setCoverSize(240, 240) gives a 240-pixel-wide item with
            // a 240 by 240 cover area.
            if (coverWidth != 0 && coverHeight != 0) {
                itemView.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                if (params != null) {
                    params.width = coverWidth;
                    itemView.setLayoutParams(params);
                }

                View coverLayout = ((AlbumItemViewHolder) holder).coverLayout;
                if (coverLayout != null) {
                    coverLayout.setPadding(0, 0, 0, 0);
                    params = coverLayout.getLayoutParams();
                    if (params != null) {
                        params.width = coverWidth;
                        params.height = coverHeight;
                        coverLayout.setLayoutParams(params);
                    }
                }
            }
        } else {
            View itemView = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_radio_audio, parent,
                    false);
            holder = new AlbumItemViewHolder(itemView, coverOptions, clickListener);
        }
        return holder;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<HiResZone.HiResModule> list) {
        allModules.clear();
        allModules.addAll(list);
        modules.clear();
        modules.addAll(allModules);
        Logger.info(TAG, "setData " + list.size());
        notifyDataSetChanged();
    }

    /**
     * The sizes are read only in onCreateViewHolder, so they shape the holders created after this
     * call.
     */
    public void setCoverSize(int width, int height) {
        coverWidth = width;
        coverHeight = height;
        notifyDataSetChanged();
    }

    public void setItemPlayListener(OnItemPlayListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        // Sends payload 0 for every row, so onBindViewHolder takes the title-only path instead of
        // reloading covers.
        notifyItemRangeChanged(0, getItemCount(), 0);
    }

    /**
     * Holds one row's views; its play button reports the row's current adapter position through
     * the listener it was given at creation.
     */
    public static class AlbumItemViewHolder extends BaseViewHolder {
        private TextView titleView;
        private ImageView labelView;
        private ImageView coverView;
        private ImageView playButton;
        private ImageView pauseButton;
        private View coverLayout;
        private KwRequestOptions coverOptions;

        public AlbumItemViewHolder(View view, KwRequestOptions options,
                                   OnItemPlayListener itemPlayListener) {
            super(view);
            coverLayout = (ViewGroup) view.findViewById(R.id.layout_cover);
            coverView = view.findViewById(R.id.iv_item_cover);
            titleView = view.findViewById(R.id.tv_item_name);
            playButton = view.findViewById(R.id.iv_play1);
            pauseButton = view.findViewById(R.id.iv_play2);
            labelView = view.findViewById(R.id.iv_recom_songlist_lable);
            coverOptions = options;
            playButton.setOnClickListener((v) -> onPlayButtonClick(itemPlayListener, v));
        }

        private void onPlayButtonClick(OnItemPlayListener itemPlayListener, View v) {
            // getBindingAdapterPosition returns NO_POSITION while the holder is not bound to a
            // position, and such clicks are dropped.
            int clickPosition = getBindingAdapterPosition();
            if (clickPosition != RecyclerView.NO_POSITION) {
                itemPlayListener.onItemPlay(clickPosition);
            }
        }

        /**
         * The title colour set in the middle of this method is replaced by applyTextColor at the
         * end, which chooses the colour from darkMode.
         */
        public void bind(HiResZone.HiResModule module, boolean darkMode, Fragment fragment) {
            titleView.setText(module.getName());
            ContentDescUtils.setContentDescription(itemView, module.getName());
            ContentDescUtils.logContentDescription(TAG, module.getName());
            String coverUrl = module.getCoverUrl();
            ImageLoader.with(fragment).load(coverUrl).apply(coverOptions).into(coverView);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), titleView);
            // Pause icon when the player is playing from this module's list, play icon otherwise.
            boolean isContains = PlayerStateManager.getInstance().isPlayingFromList(module.getId());
            if (isContains) {
                playButton.setImageResource(R.drawable.icon_pause);
            } else {
                playButton.setImageResource(R.drawable.icon_play);
            }
            applyTextColor(darkMode);
        }

        /**
         * Uses deep_text_c1 in dark mode and shallow_text_c1 otherwise, both looked up from the
         * current skin.
         */
        public void applyTextColor(boolean darkMode) {
            if (darkMode) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), titleView);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), titleView);
            }
        }
    }
}

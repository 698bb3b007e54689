/*
 * Feeds a RecyclerView with the VipSongListInfo rows in dataList, and each row is drawn by a
 * VipSongViewHolder. A holder shows either an ad banner, for VipAdQukuItem entries, or a cover,
 * title and play/pause icon for a song list. Player state changes reach updatePlayingState through
 * the listener added in the constructor, and only rows whose playing status may have flipped are
 * rebound. Theme switches are sent as payload 0, so bound rows only recolor their title. Item
 * width and height from setItemSize shape holders only when onCreateViewHolder creates them with
 * the vertical item layout.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ad.AdPresenter;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.VipSongListInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.commercialization.BannerRecyclerView;
import cn.zenrevik.commercialization.api.entity.VipAdQukuItem;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

import java.util.ArrayList;
import java.util.List;

import baseadapter.BaseListAdapter;

import logging.Logger;

import app.delegate.ModuleFacade;

import app.skin.SkinManager;

/**
 * Adapter for the VIP song list grid. A row is either a song-list card or, for a VipAdQukuItem, an
 * ad banner row. The constructor registers a player state listener, and it stays registered until
 * unregisterListener is called.
 */
class VipSongListAdapter extends BaseListAdapter {
    /**
     * Kept in a field so unregisterListener removes the same instance the constructor added.
     */
    private final PlayerStateManager.PlayerStateListener playerStateListener;
    private List<VipSongListInfo> originalList = new ArrayList<>();
    private final List<VipSongListInfo> dataList = new ArrayList<>();
    private final KwRequestOptions requestOptions;
    private OnItemClickListener clickListener;
    private int itemWidth;
    private int itemHeight;
    /**
     * Id of the last bound song list seen as playing, or -1 if none yet; updatePlayingState uses
     * it to find the row that was playing before.
     */
    private long playingSongId = -1L;

    /**
     * Picks deep or shallow text color in applyTextColor; changed only through setDeepTheme.
     */
    private boolean isDeepTheme;


    public VipSongListAdapter(Fragment fragment) {
        super(fragment);
        // Corner radius in pixels; the rounded-corner options built from it are shared by every
        // holder this adapter creates.
        int radius = fragment.requireContext().getResources()
                .getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        this.requestOptions = ImageLoader.getInstance().defaultOptions().transform(new RoundCornerOptions(fragment.requireContext(),
                radius));
        playerStateListener = state -> updatePlayingState(state);
        PlayerStateManager.getInstance().addPlayerStateListener(playerStateListener);
    }

    @Override
    public void unregisterListener() {
        PlayerStateManager.getInstance().removePlayerStateListener(playerStateListener);
    }

    public void onThemeChanged(boolean isNight) {

    }

    /** Lets a player state listener outside the adapter refresh its rows. */
    static void onPlayerStateChanged(VipSongListAdapter adapter, PlayerState state) {
        adapter.updatePlayingState(state);
    }

    /**
     * Rebinds each row whose list is playing now or whose id equals playingSongId. For example, if
     * playingSongId is 7 and list 9 starts, rows 7 and 9 are notified: bind then gives 9 the pause
     * icon, 7 the play icon, and stores 9 as the new playingSongId.
     */
    private void updatePlayingState(PlayerState event) {
        if (dataList.size() > 0) {

            for (int index = 0; index < dataList.size(); index++) {

                VipSongListInfo data = dataList.get(index);

                // The second condition catches the row that stopped playing, whose list no longer
                // reports as playing.
                if (PlayerStateManager.getInstance().isPlayingFromList(data.getId())
                        || this.playingSongId == data.getId()) {
                    this.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void clearData() {
        originalList.clear();
        dataList.clear();
    }

    @Override
    public VipSongListInfo getItem(int position) {
        return dataList.get(position);
    }


    /**
     * Empty payloads mean a full bind; payload 0, sent by setDeepTheme, only reapplies the title
     * color, and any other payload changes nothing here beyond the base call.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // NO_POSITION has no item to bind.
        if (position == RecyclerView.NO_POSITION) return;
        super.onBindViewHolder(holder, position);
        VipSongViewHolder viewHolder = (VipSongViewHolder) holder;
        VipSongListInfo item = getItem(position);
        if (payloads.isEmpty()) {
            viewHolder.bind(item, fragment.requireContext(), isDeepTheme);
        } else {
            // 主题切换
            if (payloads.contains(0)) {
                viewHolder.applyTextColor(isDeepTheme);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VipSongViewHolder holder;
        // The module can force the vertical item layout; otherwise the layout follows screen
        // orientation, landscape getting item_radio_audio.
        boolean useVerticalItem = ModuleFacade.impl.useVerticalItemLayout();
        int resId = !DeviceUtils.isVerticalScreen() ? R.layout.item_radio_audio : R.layout.item_radio_audio_vertical;
        if (useVerticalItem) {
            resId = R.layout.item_radio_audio_vertical;
            View view = LayoutInflater.from(KwApp.getInstance()).inflate(resId, parent, false);
            holder = new VipSongViewHolder(view, requestOptions, clickListener);
            // Sizing applies only when both sizes are non-zero; padding is cleared so the cover
            // fills exactly itemWidth by itemHeight.
            if (itemWidth != 0 && itemHeight != 0) {
                view.setPadding(0, 0, 0, 0);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.width = itemWidth;
                    view.setLayoutParams(params);
                }
                View cover = holder.coverLayout;
                if (cover != null) {
                    cover.setPadding(0, 0, 0, 0);
                    ViewGroup.LayoutParams coverParams = cover.getLayoutParams();
                    if (coverParams != null) {
                        coverParams.width = itemWidth;
                        coverParams.height = itemHeight;
                        cover.setLayoutParams(coverParams);
                    }
                }
            }
        } else {
            View view = LayoutInflater.from(KwApp.getInstance()).inflate(resId, parent, false);
            holder = new VipSongViewHolder(view, requestOptions, clickListener);
        }
        return holder;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(KwList<VipSongListInfo> list) {
        Logger.log("VipSongListAdapter", "setData " + list.size());
        int startPosition = getItemCount();
        dataList.addAll(list.getList());
        notifyItemRangeInserted(startPosition, list.size());
    }

    /**
     * Triggers a full rebind, but the new sizes are written only in onCreateViewHolder, so holders
     * that already exist keep their old size.
     */
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
        notifyDataSetChanged();
    }

    /**
     * The listener is handed to each holder when it is created, so it should be set before rows
     * are created.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Payload 0 matches the payloads.contains(0) branch of onBindViewHolder, so covers are not
     * reloaded on a theme switch.
     */
    public void setDeepTheme(boolean isDeepTheme) {
        this.isDeepTheme = isDeepTheme;
        notifyItemRangeChanged(0, getItemCount(), 0);
    }

    public class VipSongViewHolder extends BaseListAdapter.BaseViewHolder {

        private KwRequestOptions requestOptions;

        private View coverLayout;
        private ImageView coverImage;
        private TextView nameText;
        private ImageView playButton;
        private ImageView playButton2;
        private BannerRecyclerView adBanner;
        private ImageView recomLabel;

        /**
         * Views are looked up once here; the click listener passed in is the one this holder uses
         * for play clicks for its whole life.
         */
        public VipSongViewHolder(View itemView, KwRequestOptions requestOptions, OnItemClickListener clickListener) {
            super(itemView);
            coverLayout = itemView.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.layout_cover);
            coverImage = itemView.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.iv_item_cover);
            nameText = itemView.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.tv_item_name);
            playButton = itemView.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.iv_play1);
            playButton2 = itemView.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.iv_play2);
            adBanner = itemView.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.vip_song_list_ad);
            recomLabel = itemView.findViewById(cn.zenrevik.kwmusiccarfxxxxxxx.R.id.iv_recom_songlist_lable);
            this.requestOptions = requestOptions;
            playButton.setOnClickListener(v -> onPlayClicked(clickListener, v));
        }

        private void onPlayClicked(OnItemClickListener clickListener, View v) {

            // NO_POSITION is returned while the row is being removed or rebound, and such clicks
            // are dropped.
            int position = getBindingAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(position);
            }
        }

        private void applyTextColor(boolean isDeepTheme) {
            if (isDeepTheme) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), nameText);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), nameText);
            }
        }

        /**
         * Ad rows hide the title and cover and show the banner; song rows do the reverse, so a
         * recycled holder always resets the visibility of all three views.
         */
        public void bind(VipSongListInfo item, Context context, boolean isDeepTheme) {

            if (item instanceof VipAdQukuItem) {

                VipAdQukuItem music = (VipAdQukuItem) item;

                // The banner is filled from the ads carried by the item itself.
                AdPresenter.getInstance().showBanner(adBanner, context, AdType.VIP_BANNER, music.getAds());
                adBanner.setVisibility(View.VISIBLE);
                nameText.setVisibility(View.GONE);
                coverLayout.setVisibility(View.GONE);

            } else {

                adBanner.setVisibility(View.GONE);
                nameText.setVisibility(View.VISIBLE);
                coverLayout.setVisibility(View.VISIBLE);

                ImageView iv_thumb = coverImage;
                nameText.setText(item.getTitle());

                ContentDescUtils.setContentDescription(itemView, item.getTitle());

                ContentDescUtils.logContentDescription("VipSongListAdapter", item.getTitle());

                String url = item.getCoverUrl();
                ImageLoader.with(VipSongListAdapter.this.fragment).load(url).apply(this.requestOptions).into(iv_thumb);
                // This color is overwritten by applyTextColor at the end of bind, which picks it
                // by theme.
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), nameText);
                if (PlayerStateManager.getInstance().isPlayingFromList(item.getId())) {

                    // Recorded so the next player state change also rebinds this row.
                    VipSongListAdapter.this.playingSongId = item.getId();

                    playButton.setImageResource(R.drawable.icon_pause);
                } else {

                    playButton.setImageResource(R.drawable.icon_play);
                }
            }
            applyTextColor(isDeepTheme);
        }
    }

}

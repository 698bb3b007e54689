/*
 * Shows radio albums as a grid of cover cards and keeps each card's play or pause icon in step
 * with playback. The constructor builds the rounded-corner cover options once and registers a
 * player-state listener with the singleton manager. Any state change then triggers a full rebind.
 * Items only ever accumulate through setItems. Each card has two click paths: the base adapter's
 * whole-item listener and the play-icon listener set through setItemClickListener. The owner must
 * call release so the listener is unregistered.
 */
package cn.zenrevik.kwmusiccar.ui.homeradio.radioaudio;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import java.util.LinkedList;
import java.util.List;

import logging.Logger;
import app.skin.SkinManager;
import baseadapter.BaseListAdapter;
import imageloader.ImageLoader;
import imageloader.RoundCornerOptions;

class RadioAudioAdapter extends BaseListAdapter {

    private static final String TAG="b";
    /**
     * Backing list for getItemCount and getItem. Nothing in the adapter removes entries; setItems
     * only appends.
     */
    private LinkedList<BaseQukuItem> items = new LinkedList<>();
    private boolean darkMode;
    private OnItemClickListener itemClickListener;
    private KwRequestOptions coverOptions;
    /**
     * The listener is held in a field so the same instance can be passed to
     * removePlayerStateListener in release.
     */
    private final PlayerStateManager.PlayerStateChangeObserver playerStateListener;

    /**
     * The corner radius is read from resources once and shared by every view holder through
     * coverOptions. This needs the fragment to be attached, because requireContext throws
     * otherwise.
     */
    public RadioAudioAdapter(Fragment context) {
        super(context);
        int corder = context.requireContext().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        coverOptions = ImageLoader.getInstance().requestBuilder().roundCorner(new RoundCornerOptions(context.requireContext(),
                corder));

        this.playerStateListener = new PlayerStateListener(this);
        PlayerStateManager.getInstance().addPlayerStateListener(playerStateListener);
    }
    /**
     * Static entry point used by PlayerStateListener to reach the private refreshAll.
     */
    public static void notifyPlayerState(RadioAudioAdapter adapter, PlayerState playerState) {
        adapter.refreshAll(playerState);
    }

    /**
     * The state argument is unused. notifyDataSetChanged rebinds every row, and bind asks the
     * manager again whether each album is playing.
     */
    private void refreshAll(PlayerState playerState) {
        notifyDataSetChanged();

    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View contentView = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_radio_audio, parent, false);
        return new RadioAudioViewHolder(contentView, coverOptions);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RadioAudioViewHolder audioHolder = (RadioAudioViewHolder) holder;
        // The current darkMode and click listener are read at bind time, so changing either only
        // takes effect on the next rebind.
        audioHolder.bind(getItem(position), darkMode ,position, itemClickListener);
    }
    @Override
    public void release() {
        PlayerStateManager.getInstance().removePlayerStateListener(playerStateListener);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public BaseQukuItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Appends rather than replaces: loading 30 albums and then another 30 gives 60 rows, and
     * passing the same list twice shows each album twice.
     */
    public <T extends BaseQukuItem> void setItems(List<T> list) {
        items.addAll(list);
        Logger.info(TAG, "setBaseQukuItems "+ list.size());
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Refreshes only on an actual change, so calling it repeatedly with the same value costs no
     * rebind.
     */
    public void setDarkMode(boolean darkMode) {
        if (this.darkMode != darkMode) {
            this.darkMode = darkMode;
            notifyDataSetChanged();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int i);
    }


    /**
     * Declared as an inner class so bind can reach the enclosing adapter's context for image
     * loading.
     */
    public class RadioAudioViewHolder extends BaseListAdapter.BaseViewHolder {
        private View layoutCover;
        private ImageView coverImage;
        private TextView nameText;
        private ImageView recomLabel;
        private ImageView playIcon1;
        private ImageView playIcon2;
        private KwRequestOptions requestOptions;

        public RadioAudioViewHolder(View itemView, KwRequestOptions requestOptions) {
            super(itemView);
            layoutCover = (ViewGroup) itemView.findViewById(R.id.layout_cover);
            coverImage = itemView.findViewById(R.id.iv_item_cover);
            nameText = itemView.findViewById(R.id.tv_item_name);
            playIcon1 = itemView.findViewById(R.id.iv_play1);
            playIcon2 = itemView.findViewById(R.id.iv_play2);
            recomLabel = itemView.findViewById(R.id.iv_recom_songlist_lable);
            this.requestOptions = requestOptions;

        }

        /**
         * The name color comes from the skin manager, choosing the deep text color in dark mode
         * and the shallow one otherwise.
         */
        public void bind(BaseQukuItem baseQukuItem, boolean darkMode,  int position, OnItemClickListener listener) {
            ImageView coverView = coverImage;
            nameText.setText(baseQukuItem.getName());

            String cover = baseQukuItem.getImageUrl();
            ImageLoader.with(RadioAudioAdapter.this.context).load(cover).apply(requestOptions).into(coverView);

            @ColorInt int nameColor = SkinManager.getInstance().getColor(darkMode ? R.color.deep_text_c1 : R.color.shallow_text_c1);
            ViewUtils.setTextColor(nameColor, nameText);


            // The lambda captures the position given at bind time, which is the index the click
            // listener receives.
            playIcon1.setOnClickListener(v -> onPlayClick(listener, position, v));
            // The album id decides the icon: pause while the manager reports this album's list as
            // playing, play otherwise.
            if (PlayerStateManager.getInstance().isPlayingFromList(baseQukuItem.getId())) {
                playIcon1.setImageResource(R.drawable.icon_pause);
            } else {
                playIcon1.setImageResource(R.drawable.icon_play);
            }
        }

        private static void onPlayClick(OnItemClickListener listener, int pos, View v) {
            listener.onItemClick(pos);
        }
    }
}

/*
 * Feeds the hi-res track list with rows. The fragment hands over tracks through setMusics, and
 * onCreateViewHolder asks the module holder factory first, inflating item_music_list into a
 * MusicViewHolder only when the factory returns null. onBindViewHolder then styles each row from
 * the track's own flags, the adapter-wide deepMode palette, favorite and download state, and
 * whether the player is on that track. The download button reports through one
 * OnMusicClickListener, while the favorite button toggles the favorite directly; both listeners
 * are set again on every bind.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresmusics;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.activity.MusicUtils;
import app.adapter.ListenableAdapter;
import app.adapter.SearchMusicHolder;
import app.delegate.ModuleFacade;
import baseadapter.BaseListAdapter.BaseViewHolder;
import account.PlayerManager;
import app.skin.SkinManager;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;

import java.util.ArrayList;
import java.util.List;

public class HiResMusicAdapter extends ListenableAdapter {
    private static final String TAG = "a";
    /**
     * The adapter owns this list: setMusics copies references into it, so later edits to the
     * caller's list are not shown until setMusics runs again.
     */
    private List<Music> musicList = new ArrayList<>();
    private OnMusicClickListener clickListener;
    /**
     * Chooses the deep_* colors over the shallow_* ones at bind time; the fragment sets it from
     * its login/night state.
     */
    private boolean deepMode;
    private boolean deleteMode = false;

    public HiResMusicAdapter(Fragment fragment) {
        super(fragment);
    }

    public interface OnMusicClickListener {
        void onMusicClick(Music music);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Whatever the factory returns must be a MusicViewHolder, because onBindViewHolder casts
        // every holder to that type.
        BaseViewHolder viewHolder = ModuleFacade.impl.getHolderFactory().createViewHolder(this, parent, viewType);
        if (viewHolder != null) {
            return viewHolder;
        }
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_music_list, parent, false);
        return new MusicViewHolder(view);
    }


    @SuppressLint("NotifyDataSetChanged")
    public void setMusics(List<Music> musics) {
        // Clearing first makes this a replacement rather than an append; a null argument throws at
        // addAll after the old rows are already cleared.
        musicList.clear();
        musicList.addAll(musics);
        notifyDataSetChanged();
    }

    public void setOnMusicClickListener(OnMusicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MusicViewHolder musicHolder = (MusicViewHolder) holder;
        Music music = getItem(position);

        // Collected tracks paint all four views with one c4 color; other tracks split into a
        // primary color for title and index and a secondary one for artist and the download
        // button.
        if (music.isCollectedMusic()) {
            if (isDeepMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c4),
                        musicHolder.titleText, musicHolder.indexText, musicHolder.artistText, musicHolder.downloadIcon);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c4),
                        musicHolder.titleText, musicHolder.indexText, musicHolder.downloadIcon, musicHolder.artistText);
            }
        } else {
            if (isDeepMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1),
                        musicHolder.titleText, musicHolder.indexText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), musicHolder.artistText, musicHolder.downloadIcon);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text),
                        musicHolder.titleText, musicHolder.indexText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), musicHolder.downloadIcon, musicHolder.artistText);
            }
        }
        musicHolder.titleText.setText(music.name);
        ContentDescUtils.setDescription(musicHolder.itemView, music.name);
        ContentDescUtils.logDescription(TAG, music.name);
        musicHolder.artistText.setText(" - " + music.artist);
        // The shown index is 1-based, so position 0 displays "1".
        musicHolder.indexText.setText("" + (position + 1));

        // The VIP badge shows only when none of the three flags holds; any one of them hides it.
        if (music.canPlayFluent() || music.isCollectedMusic() || music.isFreeStreamable()) {
            musicHolder.vipImage.setVisibility(View.GONE);
        } else {
            musicHolder.vipImage.setVisibility(View.VISIBLE);
        }
        boolean isHiRes = music.isHighQualityFlag();
        musicHolder.hiresImage.setVisibility(isHiRes ? View.VISIBLE : View.GONE);

        if (PlayerStateManager.getInstance().isPlayingMusic(music)) {
            musicHolder.updatePlayState(this, deepMode, music, true, position);
        } else {
            musicHolder.updatePlayState(this, deepMode, music, false, position);
        }

        // The favorite button appears only for tracks with a positive rid that are not collected,
        // so a track with rid 0 never shows it.
        if (music.musicRid > 0 && !music.isCollectedMusic()) {
            musicHolder.collectIcon.setVisibility(View.VISIBLE);
            // A favorited track shows the "collected" text in the unfavorite color; otherwise it
            // shows the like text in the normal secondary color.
            if (MusicUtils.checkFavorite(music)) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.unfavorite), musicHolder.collectIcon);
                musicHolder.collectIcon.setText(fragment.requireContext().getResources().getString(R.string.collected));
            } else {
                musicHolder.collectIcon.setText(fragment.requireContext().getResources().getString(R.string.lyric_like));
                if (isDeepMode()) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), musicHolder.collectIcon);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), musicHolder.collectIcon);
                }
            }

            // Rebinding replaces the listener, so a recycled row always toggles the track it
            // currently shows.
            musicHolder.collectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicUtils.toggleFavoriteStrict(music, 11);
                }
            });
        } else {
            musicHolder.collectIcon.setVisibility(View.GONE);
        }


        // Taps do nothing until the fragment sets a listener.
        musicHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onMusicClick(music);
                }
            }
        });
        // Visibility is reset first because a recycled row may still be GONE from an earlier
        // restricted-mode bind.
        musicHolder.downloadIcon.setVisibility(View.VISIBLE);
        // The checks run in priority order: delete mode wins, restricted mode hides the button,
        // then downloaded, free-streamable and not fluently downloadable. A track that is both
        // downloaded and free-streamable therefore shows the download-success text.
        if (isDeleteMode()) {
            musicHolder.downloadIcon.setText(R.string.del);
        } else if (MusicUtils.isRestrictedMode()) {
            musicHolder.downloadIcon.setVisibility(View.GONE);
        } else if (MusicUtils.isDownloaded(music)) {
            musicHolder.downloadIcon.setText(R.string.play_download_success);
        } else if (music.isFreeStreamable()) {
            musicHolder.downloadIcon.setText(R.string.play_download_pay);
        } else if (!music.canDownloadFluent()) {
            musicHolder.downloadIcon.setText(R.string.play_download_vip);
        } else {
            musicHolder.downloadIcon.setText(R.string.play_download);
        }

        // Only the last row hides its divider; with 10 items, position 9 is the one without a
        // divider.
        if (position == getItemCount() - 1) {
            ViewUtils.setVisibility(View.GONE, musicHolder.divider);
        } else {
            ViewUtils.setVisibility(View.VISIBLE, musicHolder.divider);
            ViewUtils.setBackgroundColorRes(isDeepMode() ? R.color.kw_common_cl_white_alpha_10 : R.color.kw_common_cl_black_alpha_10, musicHolder.divider);
        }
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    private boolean isDeepMode() {
        return deepMode;
    }

    /**
     * Rebinds every row so the new palette applies at once.
     */
    public void setDeepMode(boolean deepMode) {
        this.deepMode = deepMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public Music getItem(int position) {
        return musicList.get(position);
    }

    /**
     * Reuses the SearchMusicHolder views and adds the row divider, which the layout names diver.
     */
    public static class MusicViewHolder extends SearchMusicHolder {
        private View divider;

        public MusicViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.diver);
        }

        /**
         * isPlayingMusic marks the currently playing track. Other rows get the index back, the static
         * frame and no background.
         */
        public void updatePlayState(ListenableAdapter listAdapter, boolean deepMode, Music music, boolean isPlayingMusic, int index) {
            if (isPlayingMusic) {
                indexText.setVisibility(View.GONE);
                playImage.setVisibility(View.VISIBLE);
                PlayProxy.Status status = PlayerManager.getInstance().getStatus();
                // Only PLAYING or BUFFERING animate the playing row; any other status shows the
                // static first frame.
                if (status == PlayProxy.Status.PLAYING || status == PlayProxy.Status.BUFFERING) {
                    playImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.anim_page_playing));
                    AnimationDrawable ad = (AnimationDrawable) playImage.getDrawable();
                    // Looping is forced so the indicator keeps running for as long as the row
                    // stays bound in the playing state.
                    ad.setOneShot(false);
                    ad.start();
                } else {
                    playImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));
                }
            } else {
                indexText.setVisibility(View.VISIBLE);
                playImage.setVisibility(View.GONE);
                playImage.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.gif_00000));
                itemView.setBackground(null);
            }
        }
    }
}

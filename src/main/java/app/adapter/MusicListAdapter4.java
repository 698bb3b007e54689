/*
 * Shows a list of Music rows with title, artist, index, a quality badge, play state, and optional
 * like and download/delete buttons. setMusics copies the given songs into the adapter's own list
 * and rebinds. onBindViewHolder styles each row from the skin mode, the song's flags and the
 * adapter's switches: checkable, deleteMode, showDownload, showLikeAlways and dimmed. A like click
 * toggles the favorite and rebinds every row. A download-button click is handed to the
 * OnMusicClickListener in both download and delete mode. Only setMusics notifies; the other
 * setters take effect on the next bind.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import baseadapter.BaseListAdapter.BaseViewHolder;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import app.activity.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter4 extends ListenableAdapter {

    /**
     * Owned by the adapter and never replaced; setMusics clears it and copies into it.
     */
    private List<Music> musics = new ArrayList<>();

    /**
     * Only affects collected songs, choosing the dimmer c4 or the stronger c2 color for their
     * download button.
     */
    private boolean dimmed = true;

    /**
     * Adds the divider and the button container to the views that SearchMusicHolder already finds.
     */
    public static class MusicViewHolder extends SearchMusicHolder {

        private View divider;
        private View buttonsLayout;

        public MusicViewHolder(View view) {
            super(view);
            divider = view.findViewById(R.id.diver);
            buttonsLayout = view.findViewById(R.id.btn_linear);
        }

        /**
         * Forwards the dimmed flag, song, play state and position to bindPlayState.
         */
        public void bind(ListenableAdapter adapter,
                         boolean dimmed, Music music, boolean playing, int position) {
            super.bindPlayState(dimmed, music, playing, position);
        }
    }

    public interface OnMusicClickListener {
        void onMusicClick(Music music);
    }

    /**
     * May be null; the download click checks it before calling.
     */
    private OnMusicClickListener listener;

    /**
     * When false, the whole button container is hidden and no click listeners are set.
     */
    private boolean checkable = true;

    private boolean showDownload = false;

    /**
     * Lets the like button appear even for collected songs.
     */
    private boolean showLikeAlways = false;

    private boolean deleteMode = false;


    public MusicListAdapter4(Fragment fragment) {
        super(fragment);
    }

    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MusicViewHolder viewHolder = (MusicViewHolder) holder;
        Music music = getItem(position);
        // A null entry hides its row. The visibility is set back to VISIBLE on every non-null
        // bind, because a recycled holder may still be hidden from an earlier null row.
        if (music == null) {
            viewHolder.itemView.setVisibility(View.GONE);
            return;
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE);
        }
        // Collected songs get muted c4 colors for title, index and artist. The like button is not
        // recolored here; the checkable block colors it if it is shown.
        if (music.isCollectedMusic()) {
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c4), viewHolder.titleText, viewHolder.indexText, viewHolder.artistText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(dimmed ? R.color.deep_text_c4 : R.color.deep_text_c2), viewHolder.downloadIcon);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c4), viewHolder.titleText, viewHolder.indexText, viewHolder.artistText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(dimmed ? R.color.shallow_text_c4 : R.color.shallow_text_c2), viewHolder.downloadIcon);
            }
        } else {
            if (SkinManager.getInstance().isNightMode()) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.titleText, viewHolder.indexText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), viewHolder.artistText, viewHolder.downloadIcon, viewHolder.collectIcon);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), viewHolder.titleText, viewHolder.indexText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), viewHolder.downloadIcon, viewHolder.artistText, viewHolder.collectIcon);
            }
        }
        viewHolder.titleText.setText(music.name);
        ContentDescUtils.setContentDesc(viewHolder.itemView, music.name);
        ContentDescUtils.log("LocalMusicItemAdapter", music.name);
        // On non-pad devices the artist text is prefixed with " - ".
        viewHolder.artistText.setText((DeviceUtils.isPad() ? "" : " - ") + music.artist);
        // The index is one-based: position 0 shows "1".
        viewHolder.indexText.setText(position + 1 + "");
        // The VIP badge is hidden when any one of the three conditions holds.
        if (music.canPlayFluent() || music.isCollectedMusic() || music.isFreeStreamable()) {
            viewHolder.vipImage.setVisibility(View.GONE);
        } else {
            viewHolder.vipImage.setVisibility(View.VISIBLE);
        }


        // The first matching flag wins. A song flagged both AAC and hi-res shows only the AAC
        // icon.
        if (music.isAacFlag()) {
            ViewUtils.setVisible(View.VISIBLE, viewHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_db_icon, viewHolder.hiresImage);
        } else if (music.isHiResFlag()) {
            ViewUtils.setVisible(View.VISIBLE, viewHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_zply_icon, viewHolder.hiresImage);
        } else if (music.isDolbyFlag()) {
            ViewUtils.setVisible(View.VISIBLE, viewHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_zpga501_icon, viewHolder.hiresImage);
        } else if (music.isHighQualityFlag()) {
            ViewUtils.setVisible(View.VISIBLE, viewHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_hirs_icon, viewHolder.hiresImage);
        } else {
            ViewUtils.setVisible(View.GONE, viewHolder.hiresImage);
        }
        // The second argument is the night-mode flag, read fresh on each bind. The playing state
        // comes from PlayerStateManager for this song.
        viewHolder.bind(this, SkinManager.getInstance().isNightMode(),
                music, PlayerStateManager.getInstance().isPlayingMusic(music), position);

        if (isCheckable()) {
            ViewUtils.setVisible(View.VISIBLE, viewHolder.buttonsLayout);
            // The like button needs a positive musicRid; for example, a song with musicRid 0 never
            // shows it. Collected songs additionally need showLikeAlways.
            if (music.musicRid > 0 && (showLikeAlways || !music.isCollectedMusic())) {
                viewHolder.collectIcon.setVisibility(View.VISIBLE);
                if (MusicUtils.checkFavorite(music)) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.unfavorite), viewHolder.collectIcon);
                    viewHolder.collectIcon.setText(context.getResources().getString(R.string.collected));
                } else {
                    viewHolder.collectIcon.setText(context.getResources().getString(R.string.lyric_like));
                    if (SkinManager.getInstance().isNightMode()) {
                        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), viewHolder.collectIcon);
                    } else {
                        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), viewHolder.collectIcon);
                    }
                }
                // A new listener is set on each bind and captures this row's song. Collected songs
                // go through toggleFavorite and others through toggleFavoriteStrict. The full
                // notify then refreshes every like label.
                viewHolder.collectIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != music && music.isCollectedMusic()) {
                            MusicUtils.toggleFavorite(music, 11);
                        } else {
                            MusicUtils.toggleFavoriteStrict(music, 11);
                        }
                        notifyDataSetChanged();
                    }
                });
            } else {
                viewHolder.collectIcon.setVisibility(View.GONE);
            }

            // Set on every checkable bind, even when the button ends up hidden. The same callback
            // serves both the delete and the download label.
            viewHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onMusicClick(music);
                    }
                }
            });

            // Delete mode overrides the whole download labeling below.
            if (isDeleteMode()) {
                ViewUtils.setVisible(View.VISIBLE, viewHolder.downloadIcon);
                viewHolder.downloadIcon.setText(R.string.del);
            } else {
                // Songs that are not unrestricted show a plain download button only when
                // showDownload is on and the song is collected; otherwise the button is hidden.
                if (!MusicUtils.isUnrestricted(music)) {
                    if (showDownload && music.isCollectedMusic()) {
                        viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        viewHolder.downloadIcon.setText(R.string.play_download);
                    } else {
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                    }
                } else {
                    ViewUtils.setVisible(View.VISIBLE, viewHolder.downloadIcon);
                    // Label precedence: already downloaded, then free-streamable, then no fluent
                    // download, then the plain download label.
                    if (MusicUtils.isDownloaded(music)) {
                        viewHolder.downloadIcon.setText(R.string.play_download_success);
                    } else if (music.isFreeStreamable()) {
                        viewHolder.downloadIcon.setText(R.string.play_download_pay);
                    } else if (!music.canDownloadFluent()) {
                        viewHolder.downloadIcon.setText(R.string.play_download_vip);
                    } else {
                        viewHolder.downloadIcon.setText(R.string.play_download);
                    }
                }
            }
        } else {
            ViewUtils.setVisible(View.GONE, viewHolder.buttonsLayout);
        }
        if (viewHolder.divider != null) {
            // The last row hides its divider. getItemCount includes null entries, so a trailing
            // null row still counts as the last position.
            if (position == getItemCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.divider.setBackgroundResource((SkinManager.getInstance().isNightMode()) ? R.color.kw_common_cl_white_alpha_10 : R.color.kw_common_cl_black_alpha_10);
            }
        }
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public Music getItem(int position) {
        // Out-of-range positions throw IndexOutOfBoundsException.
        return musics.get(position);
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The registry gets the first chance to create the holder; a non-null result skips both
        // default layouts.
        BaseViewHolder holder = ModuleFacade.impl.getListenerRegistry().createViewHolder(this, parent, viewType);
        if (holder != null) {
            return holder;
        }
        // Pads use the vertical layout as is; phones use the standard layout with its root
        // background removed.
        if (DeviceUtils.isPad()) {
            View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_music_list_vertical, parent, false);
            return new MusicViewHolder(view);
        } else {
            View view = LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_music_list, parent, false);
            MusicViewHolder musicViewHolder = new MusicViewHolder(view);
            View itemView = musicViewHolder.itemView;
            itemView.setBackground(null);

            return musicViewHolder;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMusics(List<Music> musics) {
        this.musics.clear();
        this.musics.addAll(musics);
        notifyDataSetChanged();
    }

    /**
     * Neither this setter nor the ones below notify; visible rows keep their old state until the
     * next rebind.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public void setOnMusicClickListener(OnMusicClickListener listener) {
        this.listener = listener;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    public void setShowLikeAlways(boolean showLikeAlways) {
        this.showLikeAlways = showLikeAlways;
    }
}

/*
 * Lists tracks with index, artist, quality badge, play marker, favourite toggle and a download or
 * delete action, plus an optional loading footer row. The footer is a Music whose duration is
 * -1001. getItemViewType maps it to view type -1001, onCreateViewHolder turns that into a
 * RefreshFooter holder, and onBindViewHolder returns early for it; every other row is type -1000.
 * addFooter and removeFooter only inspect the last element, so the footer is kept at the end.
 * darkMode is captured at construction and changed only through setDarkMode, and isDeleteMode
 * switches the action between a confirmed delete and a download.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.refresh.RefreshFooter;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;

import account.PlayerManager;
import app.activity.LocalMusicScanner;
import app.activity.MusicUtils;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class MusicItemAdapter extends ListenableAdapter {

    /**
     * The adapter owns this list: replaceItems copies into it and the footer is appended to it in
     * place.
     */
    private List<Music> musicList = new ArrayList<>();
    /**
     * Cached from SkinManager when the adapter is created, so colours follow a skin change only
     * after setDarkMode.
     */
    private boolean darkMode;
    private boolean deleteMode = false;

    public MusicItemAdapter(Fragment fragment) {
        super(fragment);
        darkMode = SkinManager.getInstance().isNightMode();
    }

    //删除确认或下载
    private void confirmDelete(Music music, View view) {

        // While offline the action does nothing at all, for both delete and download.
        if (!NetworkUtils.isConnected()) {
            return;
        }
        if (isDeleteMode()) {
            // The dialog is shown on the active MainActivity, not on the fragment's own context.
            DialogUtils.showDialog(MainActivity.getActiveInstance(), null, "是否删除歌曲?", "删除", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only the positive button deletes; any other button just closes the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        LocalMusicScanner.getInstance().deleteMusic(PlayerManager.getListMgr().getMusicListByName(ListType.LIST_LOCAL_ALL.getListName()), music, ListType.LIST_LOCAL_ALL);
                        // A track without a positive musicRid is also removed from the
                        // "list.temporary" list, in addition to the local all-songs list.
                        if (music.musicRid <= 0) {
                            PlayerManager.getListMgr().deleteMusic("list.temporary", music);
                        }
                    }
                }
            });
        } else {
            // Outside delete mode the same button starts a download through MusicUtils.
            MusicUtils.downloadMusic(MainActivity.getActiveInstance(), music);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        Fragment fragment = getFragment();
        // Without a fragment the bind only logs and returns, so the row keeps whatever content it
        // showed before.
        if (fragment == null) {
            Logger.log("MusicItemAdapter", "onBindViewHolder fragment is null");
            return;
        }
        //更多项
        int itemViewType = getItemViewType(position);
        if (itemViewType == -1001) {
            // A footer row is a RefreshFooter with nothing to bind.
            return;
        }
        // Every non-footer holder must be a SearchMusicHolder, including any holder supplied by
        // the factory in onCreateViewHolder.
        SearchMusicHolder musicHolder = (SearchMusicHolder) holder;
        Music music = getItem(position);
        // A collected track shows all four texts in the c4 colour; other tracks split them into c1
        // for title and index and c2 for artist and action.
        if (music.isCollectedMusic()) {
            if (darkMode) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c4), musicHolder.titleText, musicHolder.indexText, musicHolder.artistText, musicHolder.downloadIcon);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c4), musicHolder.titleText, musicHolder.indexText, musicHolder.downloadIcon, musicHolder.artistText);
            }
        } else {
            if (darkMode) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), musicHolder.titleText, musicHolder.indexText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), musicHolder.artistText, musicHolder.downloadIcon);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), musicHolder.titleText, musicHolder.indexText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), musicHolder.downloadIcon, musicHolder.artistText);
            }

        }

        musicHolder.titleText.setText(music.name);
        ContentDescUtils.setContentDescription(musicHolder.itemView, music.name);
        ContentDescUtils.log("MusicItemAdapter", music.name);
        musicHolder.artistText.setText(music.artist);
        // The index is 1-based: position 0 shows "1".
        musicHolder.indexText.setText("" + (position + 1));

        //vip标识
        if (!music.canPlayFluent() && !music.isCollectedMusic() && !music.isFreeStreamable()) {
            musicHolder.vipImage.setVisibility(View.VISIBLE);
        } else {
            musicHolder.vipImage.setVisibility(View.GONE);
        }

        //更新hires、49音质,黑胶唱片、杜比全景声
        int musicType = music.musicType;
        // The first matching check wins. musicType 1 and 3 take precedence over every flag, and
        // the flags are tested as AAC, Hi-Res, Dolby, then high quality. So a track with both the
        // Hi-Res and Dolby flags shows only list_zply_icon.
        if (musicType == 1) {
            ViewUtils.setVisibility(View.VISIBLE, musicHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_vinly_icon, musicHolder.hiresImage);
        } else if (musicType == 3) {
            ViewUtils.setVisibility(View.VISIBLE, musicHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_51_icon, musicHolder.hiresImage);
        } else if (music.isAacFlag()) {
            ViewUtils.setVisibility(View.VISIBLE, musicHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_db_icon, musicHolder.hiresImage);
        } else if (music.isHiResFlag()) {
            ViewUtils.setVisibility(View.VISIBLE, musicHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_zply_icon, musicHolder.hiresImage);
        } else if (music.isDolbyFlag()) {
            ViewUtils.setVisibility(View.VISIBLE, musicHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_zpga501_icon, musicHolder.hiresImage);
        } else if (music.isHighQualityFlag()) {
            ViewUtils.setVisibility(View.VISIBLE, musicHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_hirs_icon, musicHolder.hiresImage);
        } else {
            // The badge is hidden explicitly because a reused holder may still show one from
            // another track.
            ViewUtils.setVisibility(View.GONE, musicHolder.hiresImage);
        }

        //如果该歌曲正在播放
        if (PlayerStateManager.getInstance().isPlayingMusic(music)) {
            // setItemListener is called only for the row whose track is currently playing.
            setItemListener(musicHolder);
            musicHolder.bindPlayState(darkMode, music, true, position);
        } else {
            musicHolder.bindPlayState(darkMode, music, false, position);
        }

        //收藏处理
        if (music.musicRid <= 0 || music.isCollectedMusic()) {
            musicHolder.collectIcon.setVisibility(View.GONE);
        } else {
            //显示收藏按钮
            musicHolder.collectIcon.setVisibility(View.VISIBLE);

            // A favourite shows the collected text in the unfavorite colour; otherwise it shows
            // the like text in the skin's secondary colour.
            if (MusicUtils.checkFavorite(music)) {
                //显示收藏
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.unfavorite), musicHolder.collectIcon);
                musicHolder.collectIcon.setText(fragment.requireContext().getResources().getString(R.string.collected));
            } else {
                //显示没收藏
                musicHolder.collectIcon.setText(fragment.requireContext().getResources().getString(R.string.lyric_like));
                if (darkMode) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), musicHolder.collectIcon);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), musicHolder.collectIcon);
                }
            }

            // The listener is set again on each bind so it toggles the track now in this row; the
            // constant 11 is passed through unchanged.
            musicHolder.collectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicUtils.toggleFavoriteStrict(music, 11);
                }
            });
        }

        // The lambda captures this row's music, so a recycled holder always acts on its current
        // track.
        musicHolder.downloadIcon.setOnClickListener(v -> {
            confirmDelete(music, v);
        });

        // The button is made visible first, because restricted mode may have hidden it during an
        // earlier bind of this holder.
        musicHolder.downloadIcon.setVisibility(View.VISIBLE);
        if (isDeleteMode()) {
            musicHolder.downloadIcon.setText(R.string.del);
        } else if (MusicUtils.isRestrictedMode()) {
            musicHolder.downloadIcon.setVisibility(View.GONE);
        } else {
                    // The label is chosen in this order: already downloaded, free-streamable, not
                    // fluently downloadable, then the plain download text.
                    if (MusicUtils.isDownloaded(music)) {
                musicHolder.downloadIcon.setText(R.string.play_download_success);
            } else if (music.isFreeStreamable()) {
                musicHolder.downloadIcon.setText(R.string.play_download_pay);
            } else if (!music.canDownloadFluent()) {
                musicHolder.downloadIcon.setText(R.string.play_download_vip);
            } else {
                musicHolder.downloadIcon.setText(R.string.play_download);
            }
        }
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Music music = musicList.get(position);
        // For example, a Music with duration -1001 yields -1001, the footer type, and any other
        // duration yields -1000.
        return music.duration == -1001 ? -1001 : -1000;
    }

    public void addFooter() {
        // Repeated calls are harmless: nothing is added if the last item is already the footer. On
        // an empty list the footer becomes the only item.
        if (musicList.size() > 0) {
            Music music = musicList.get(musicList.size() - 1);
            if (music.duration == -1001) {
                return;
            }
        }
        Music music = new Music();
        music.duration = -1001;
        musicList.add(music);
        // A single-item insert notification animates just the footer instead of redrawing the
        // list.
        notifyItemInserted(musicList.size() - 1);
    }

    @Override
    public Music getItem(int position) {
        return musicList.get(position);
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -1001) {
            // The footer view is built in code with the parent's context and wrapped in a
            // SearchMusicHolder.
            RefreshFooter refreshFooter = new RefreshFooter(parent.getContext());
            return new SearchMusicHolder(refreshFooter);
        }
        if (viewType == -1000) {
            // The module factory gets the first chance to build a normal row. When it returns
            // null, item_search_music_result is inflated instead.
            BaseViewHolder holder = ModuleFacade.impl.getViewHolderFactory().createViewHolder(this, parent, viewType);
            if (holder != null) {
                return holder;
            }
            return new SearchMusicHolder(LayoutInflater.from(KwApp.getInstance()).inflate(R.layout.item_search_music_result, parent, false));
        }
        // Reached only for view types other than -1001 and -1000, which getItemViewType never
        // returns.
        return null;
    }

    public void removeFooter() {
        // Nothing happens on an empty list or when the last item is a real track.
        if (musicList.size() == 0) {
            return;
        }
        Music music = musicList.get(musicList.size() - 1);
        if (music.duration != -1001) {
            return;
        }
        int index = musicList.size() - 1;
        // For example, with five items and the footer at index 4, index 4 is removed and only that
        // position is notified.
        musicList.remove(index);
        notifyItemRemoved(index);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void replaceItems(List<Music> items) {
        // Clearing also drops any footer, and copying means later footer changes never touch the
        // caller's list.
        musicList.clear();
        musicList.addAll(items);
        notifyDataSetChanged();
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        // A full refresh is needed because every row's colours depend on this flag.
        notifyDataSetChanged();
    }
}

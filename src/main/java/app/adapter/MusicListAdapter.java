/*
 * Renders a list of Music rows plus an optional loading footer at the end. The footer is a
 * placeholder Music whose duration is -1001. getItemViewType maps it to type -1001, shown as a
 * RefreshFooter, and maps every other item to -1000, a song row from the module's holder provider
 * or the default layout. Binding a song row sets theme colors, title, artist and a 1-based index,
 * a VIP marker, at most one quality badge and the play state. It also sets optional collect and
 * download/delete buttons, whose visibility and text follow the MusicListPreferences flags.
 * setPreferences must be called before any song row binds, because binding reads preferences with
 * no null check.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.PlayerManager;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.bean.MusicListPreferences;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.refresh.RefreshFooter;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import app.activity.LocalMusicScanner;
import app.activity.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends ListenableAdapter {
    private static final String TAG = "d";

    /**
     * setMusics copies into this list, but getMusics hands out this same list, so edits made
     * through it bypass adapter notifications.
     */
    private List<Music> musics = new ArrayList<>();
    private MusicListPreferences preferences;
    /**
     * Only read during bind; setDark does not refresh.
     */
    private boolean dark;

    public MusicListAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        SearchMusicHolder viewHolder = (SearchMusicHolder) holder;
        // -1001 marks the loading footer item
        if (getItemViewType(position) == -1001) {
            View itemView = viewHolder.itemView;
            // Only a RefreshFooter view is re-themed. The return then skips all song-row binding
            // for the footer.
            if (itemView instanceof RefreshFooter) {
                ((RefreshFooter) itemView).updateTheme(dark);
            }
            return;
        }
        // An out-of-range position throws rather than returning null; the null check only covers
        // null entries in the list.
        Music music = getItem(position);
        if (music == null) {
            return;
        }

        // Collected songs color all four views with c4. Other songs use c1 for title and index and
        // c2 for artist and download label, with deep or shallow variants chosen by dark.
        if (music.isCollectedMusic()) {
            if (dark) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c4), viewHolder.titleText, viewHolder.indexText, viewHolder.artistText, viewHolder.downloadIcon);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c4), viewHolder.titleText, viewHolder.indexText, viewHolder.downloadIcon, viewHolder.artistText);
            }
        } else {
            if (dark) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), viewHolder.titleText, viewHolder.indexText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), viewHolder.artistText, viewHolder.downloadIcon);
            } else {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), viewHolder.titleText, viewHolder.indexText);
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), viewHolder.downloadIcon, viewHolder.artistText);

            }
        }
        viewHolder.titleText.setText(music.name);
        ContentDescUtils.setContentDescription(viewHolder.itemView, music.name);
        ContentDescUtils.logContentDescription(TAG, music.name);
        viewHolder.artistText.setText(music.artist);
        // The index is one-based, so position 0 shows "1".
        viewHolder.indexText.setText(position + 1 + "");

        // && binds tighter than ||. The marker shows when isShowCount is true, or when the song
        // can neither play fluently nor is collected nor is free to stream. Example: showCount
        // false, canPlayFluent false, collected false, free false gives VISIBLE.
        if (preferences.isShowCount() || !music.canPlayFluent() && !music.isCollectedMusic() && !music.isFreeStreamable()) {
            viewHolder.vipImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipImage.setVisibility(View.GONE);
        }

        // The first match wins, and musicType 1 and 3 are checked before the flags. A musicType 3
        // song that also has the HiRes flag shows list_51_icon.
        if (music.musicType == 1) {
            ViewUtils.setVisibility(View.VISIBLE, viewHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_vinly_icon, viewHolder.hiresImage);
        } else if (music.musicType == 3) {
            ViewUtils.setVisibility(View.VISIBLE, viewHolder.hiresImage);
            ViewUtils.setImageResource(R.drawable.list_51_icon, viewHolder.hiresImage);
        } else if (music.isAacFlag()) {
            viewHolder.hiresImage.setVisibility(View.VISIBLE);
            ViewUtils.setImageResource(R.drawable.list_db_icon, viewHolder.hiresImage);
        } else if (music.isHiResFlag()) {
            viewHolder.hiresImage.setVisibility(View.VISIBLE);
            ViewUtils.setImageResource(R.drawable.list_zply_icon, viewHolder.hiresImage);
        } else if (music.isDolbyFlag()) {
            viewHolder.hiresImage.setVisibility(View.VISIBLE);
            ViewUtils.setImageResource(R.drawable.list_zpga501_icon, viewHolder.hiresImage);
        } else if (music.isHighQualityFlag()) {
            viewHolder.hiresImage.setVisibility(View.VISIBLE);
            ViewUtils.setImageResource(R.drawable.list_hirs_icon, viewHolder.hiresImage);
        } else {
            viewHolder.hiresImage.setVisibility(View.GONE);
        }

        // Only the row whose music is currently playing gets setItemListener. Every row gets
        // bindPlayState with the matching playing flag.
        if (PlayerStateManager.getInstance().isPlayingMusic(music)) {
            setItemListener(viewHolder);
            viewHolder.bindPlayState(dark, music, true, position);
        } else {
            viewHolder.bindPlayState(dark, music, false, position);
        }

        // The collect button needs both the isShowDivider preference and an online-favorable song;
        // otherwise it is hidden.
        if (preferences.isShowDivider() && MusicUtils.isOnlineFavorable(music)) {
            viewHolder.collectIcon.setVisibility(View.VISIBLE);
            // A favorited song shows the collected text in the unfavorite color. Otherwise the
            // like text is shown in the theme's c2 color.
            if (MusicUtils.checkFavorite(music)) {
                ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.unfavorite), viewHolder.collectIcon);
                viewHolder.collectIcon.setText(fragment.getContext().getResources().getString(R.string.collected));
            } else {
                viewHolder.collectIcon.setText(fragment.getContext().getResources().getString(R.string.lyric_like));
                if (dark) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2), viewHolder.collectIcon);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2), viewHolder.collectIcon);
                }
            }
            // The listener is reinstalled on every bind so it toggles this row's music; 11 is
            // passed through as given.
            viewHolder.collectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MusicUtils.toggleFavoriteStrict(music, 11);
                }
            });
        } else {
            viewHolder.collectIcon.setVisibility(View.GONE);
        }

        // The download label appears when either flag is set. isShowCover takes priority and turns
        // it into a delete label.
        if (preferences.isShowCover() || preferences.isShowSubtitle()) {
            viewHolder.downloadIcon.setVisibility(View.VISIBLE);

            if (preferences.isShowCover()) {
                viewHolder.downloadIcon.setText(R.string.del);
            } else if (MusicUtils.isUnrestricted(music) && preferences.isShowSubtitle()) {
                if (MusicUtils.isDownloaded(music)) {
                    viewHolder.downloadIcon.setText(R.string.play_download_success);
                } else if (music.isFreeStreamable() || preferences.isShowCount()) {
                    viewHolder.downloadIcon.setText(R.string.play_download_pay);
                } else if (!music.canDownloadFluent()) {
                    viewHolder.downloadIcon.setText(R.string.play_download_vip);
                } else {
                    viewHolder.downloadIcon.setText(R.string.play_download);
                }
            } else {
                // Hides the label and ends the bind early, so no click listener is attached in
                // this case.
                viewHolder.downloadIcon.setVisibility(View.GONE);
                return;
            }
            viewHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete dialog opens only with isShowCover and a live MainActivity. Every
                    // other case calls downloadMusic with whatever getActiveInstance returned.
                    MainActivity mainActivity = MainActivity.getActiveInstance();
                    if (preferences.isShowCover() && mainActivity != null) {
                        DialogUtils.showConfirmDialog(mainActivity, null, "是否删除歌曲?", "删除", "取消", (dialog, which) -> {
                            // The dialog is dismissed for any button, but deletion runs only on
                            // the positive one.
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Removes the song from the local all-songs list through the
                                // scanner.
                                LocalMusicScanner.getInstance().deleteMusic(PlayerManager.getListMgr().getMusicListByName(ListType.LIST_LOCAL_ALL.getListName()), music, ListType.LIST_LOCAL_ALL);
                                // A song with musicRid of 0 or less is also deleted from the
                                // "list.temporary" list.
                                if (music.musicRid <= 0) {
                                    PlayerManager.getListMgr().deleteMusic("list.temporary", music);
                                }
                            }
                        });
                    } else {
                        MusicUtils.downloadMusic(mainActivity, music);
                    }
                }
            });
        } else {
            viewHolder.downloadIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes only from the sentinel duration. Any other value, such as 180000, maps to
        // -1000.
        return musics.get(position).duration == -1001 ? -1001 : -1000;
    }

    public void appendLoadingItem() {
        // Skips appending when the last item is already a footer, so repeated calls add no second
        // tail footer.
        if (musics.size() > 0 && musics.get(musics.size() - 1).duration == -1001) {
            return;
        }
        Music music = new Music();
        music.duration = -1001;
        musics.add(music);
        // Notifies the new last index. With 20 songs, the footer is inserted at 20.
        notifyItemInserted(musics.size() - 1);
    }

    public List<Music> getMusics() {
        return musics;
    }

    @Override
    public Music getItem(int position) {
        return musics.get(position);
    }

    /**
     * With resetVisible and a LinearLayoutManager, scrolls to the first fully visible position
     * before the full refresh. Other layout managers only get the refresh.
     */
    public void refreshScroll(RecyclerView view, boolean resetVisible) {
        if (resetVisible && view != null) {
            RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                linearLayoutManager.scrollToPosition(position);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -1001) {
            // The footer holder is a SearchMusicHolder wrapping a RefreshFooter view.
            RefreshFooter refreshFooter = new RefreshFooter(parent.getContext());
            return new SearchMusicHolder(refreshFooter);
        }
        if (viewType == -1000) {
            // The module's provider may supply its own song-row holder. A null result falls back
            // to the default layout.
            BaseViewHolder viewHolder = ModuleFacade.impl.getViewHolderProvider().createViewHolder(this, parent, viewType);
            if (viewHolder != null) {
                return viewHolder;
            }
            LayoutInflater mInflater = LayoutInflater.from(fragment.getContext());
            View view = mInflater.inflate(R.layout.item_search_music_result, parent, false);
            return new SearchMusicHolder(view);
        } else {
            return null;
        }
    }

    public void removeLoadingItem() {
        // Removes only a footer at the tail; an empty list or a song at the end leaves everything
        // unchanged.
        if (musics.size() == 0 || musics.get(musics.size() - 1).duration != -1001) {
            return;
        }
        int i = musics.size() - 1;
        musics.remove(i);
        notifyItemRemoved(i);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setMusics(List<Music> musics) {
        // The caller's items are copied into the adapter's own list rather than keeping the
        // caller's reference.
        this.musics.clear();
        this.musics.addAll(musics);
        notifyDataSetChanged();
    }

    /**
     * Must be set before the first song row binds.
     */
    public void setPreferences(MusicListPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Takes effect on the next bind; no refresh is sent.
     */
    public void setDark(boolean dark) {
        this.dark = dark;
    }

}

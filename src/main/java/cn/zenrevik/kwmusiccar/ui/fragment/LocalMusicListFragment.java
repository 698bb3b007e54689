/*
 * Shows one song list, chosen by the "type" and "pos" arguments, and keeps it up to date. Once the
 * view exists, initViews reads the arguments, builds a single-column RecyclerView with
 * MusicListAdapter4 and calls loadMusicList. loadMusicList picks the list source for pageType,
 * stores it in musicList and hands its songs to the adapter through refreshListState. Observers
 * are registered on the EventBus in onCreate and removed in onDestroy: list, scan and lyric events
 * reload the list, while player events and finished downloads only redraw the rows. Item taps,
 * play-all and onPlayerEvent each replace the playlist with musicList's songs and start at an
 * index.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MusicListAdapter4;

import app.activity.CloudDriverUtil;
import app.activity.LocalMusicScanner;
import app.activity.MusicUtils;
import app.activity.NoOpMusicListener;
import app.activity.PlayController;
import app.activity.ToastUtil;

import app.delegate.ModuleFacade;

import app.player.KaraokePlayerListener;
import app.player.LyricListener;
import app.player.MusicCacheListener;
import app.player.ScanListener;

import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyPlaylistListener;

import app.skin.SkinManager;

import account.PlayerManager;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.unkeep.base.bean.MusicListMem;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import localmusic.LocalMusicKeys;

import event.EventBus;
import event.EventKeys;

import navigation.BundleUtils;
import navigation.NavManager;

import refresh.RefreshLayout2;

import download.DownloadStateInfo;

import page.FragmentHelper;
import page.PageCallback;

public class LocalMusicListFragment extends LazyLoadFragment implements LoadStateView.OnRetryListener, PageCallback {
    private TextView operationIcon;
    private TextView operationText;
    private TextView titleText;
    /**
     * The list currently shown. Each loadMusicList call for a handled page type replaces it, and
     * every click handler reads it and does nothing when it is null.
     */
    private MusicList musicList;
    /**
     * Chooses the list source in loadMusicList and which change events cause a reload. It comes
     * from the "type" argument and is 0 when that is absent, which matches no case, so nothing is
     * loaded.
     */
    private int pageType;
    /**
     * Index into the list collection for page types 13, 18 and 19, and it is also forwarded to the
     * batch screen. An out-of-range value sets musicList to null, so the empty state shows.
     */
    private int position;
    private boolean autoPlay;
    private boolean clearMusicFlag;
    protected LoadStateView headerController = null;
    private CommonScrollBar scrollBar;
    private MusicListAdapter4 musicAdapter;
    private RecyclerView recyclerView;
    private RefreshLayout2 refreshLayout;
    private View reButton;
    private View playAllLayout;
    private TextView playAllText;
    private View batchLayout;
    /**
     * Source tag sent with scroll reports. loadMusicList overwrites it for each handled page type,
     * so this initial value stays only when the type matches no case.
     */
    private String statSource = "LOCAL_MUSIC";
    /**
     * Only onLyricToggled acts here: it reloads the list when the flag is true. A false flag and
     * lyric updates are ignored.
     */
    private LyricListener playStateObserver = new LyricListener() {
        @Override
        public void onLyricUpdated() {

        }

        @Override
        public void onLyricToggled(boolean hasLyric) {
            if (hasLyric) {
                loadMusicList();
            }
        }
    };

    private EmptyPlaylistListener musicListObserver = new EmptyPlaylistListener() {

        // Reloads only when the changed list id matches the list this page type shows. Type 15
        // compares against the local-all id, types 18 and 19 against "local.all", and type 1
        // against the recently played id, while type 13 reloads on any list change.
        @Override
        public void onListDiff(String changeId, List<Music> diff, List<Music> dbDiff) {
            Log.e("IListObserversbl", "IListObserver_updateMusic");
            switch (pageType) {
                case 15:
                    if (ListType.LIST_LOCAL_ALL.getId().equals(changeId)) {
                        loadMusicList();
                    }
                    break;
                case 18:
                case 19:
                    if ("local.all".equals(changeId)) {
                        loadMusicList();
                    }
                    break;
                case 1:
                    if (ListType.LIST_RECENTLY_PLAY.getId().equals(changeId)) {
                        loadMusicList();
                    }
                    break;
                case 13:
                    loadMusicList();
                    break;
                default:
            }
        }
    };
    /**
     * A finished scan reloads only page types 15, 18 and 19, whose lists come from the local
     * scanner or the local-all list.
     */
    private final ScanListener localMusicChangeObserver = new ScanListener() {
        @Override
        public void onScanFinished() {
            Logger.debug("LocalMusicListFragment", "onLocalMusicChanged-pageType:" + pageType);
            if (pageType == 15 || pageType == 18 || pageType == 19) {
                loadMusicList();
            }
        }
    };
    /**
     * Only the Finished state redraws the rows so they reflect the completed download. Every other
     * state is logged and then skipped.
     */
    private MusicCacheListener downloadObserver = new NoOpMusicListener() {
        @Override
        public void onCacheStart(DownloadStateInfo stateInfo) {
            Log.e("IDownloadMgrObserver", stateInfo.music.name + " " + stateInfo.state);
            if (stateInfo.state == DownloadState.Finished) {
                musicAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each playback change redraws all rows so their display follows the current player state. The
     * list itself is not reloaded.
     */
    private KaraokePlayerListener playbackObserver = new EmptyPlayerListener() {
        @Override
        public void onError(PlayDelegate.ErrorCode error) {
            musicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onStarted() {
            musicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPaused() {
            musicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMusicChanged(Music curMusic) {
            musicAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMusicRemoved(Music curMusic) {
            musicAdapter.notifyDataSetChanged();
        }
    };

    private void bindScrollBar() {
        // Must run after initViews has looked up both refreshLayout and scrollBar.
        refreshLayout.setScrollBar(scrollBar);
    }

    /**
     * The layouts are fixed at construction: tablets get the vertical title and list layouts,
     * other devices the regular ones.
     */
    public LocalMusicListFragment() {
        super();
        if (DeviceUtils.isTablet()) {
            setTopLayoutId(R.layout.fragment_title_vertical);
            setContentLayoutId(R.layout.fragment_music_list_vertical);
        } else {
            setTopLayoutId(R.layout.fragment_title);
            setContentLayoutId(R.layout.fragment_music_list);
        }
    }

    private void initViews(View rootView) {
        // Missing arguments leave both autoPlay and clearMusicFlag false.
        Bundle arguments = getArguments();
        if (arguments != null) {
            autoPlay = arguments.getBoolean("key_auto_play", false);
            clearMusicFlag = arguments.getBoolean("clearMusicTag", false);
        }
        headerController = new LoadStateView(rootView, this);
        titleText = rootView.findViewById(R.id.text_title);
        String title = (String) BundleUtils.getValue(getArguments(), "title");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            Logger.debug("LocalMusicListFragment", "no title");
        }
        pageType = BundleUtils.getIntValue(getArguments(), "type", 0);
        position = BundleUtils.getIntValue(getArguments(), "pos", 0);
        View playBigView = rootView.findViewById(R.id.layout_play_big);
        // The view helper is set up only on non-tablet layouts that contain layout_play_big.
        if (!DeviceUtils.isTablet() && playBigView != null) {
            initViewHelper(rootView);
            getViewHelper().setSourceType(getSourceType());
        }
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        scrollBar = rootView.findViewById(R.id.scrollBar);
        recyclerView = rootView.findViewById(R.id.recycle_view);
        // A span count of 1 makes the grid a single vertical column. The decoration uses the same
        // span, with the x1 dimension as its spacing.
        KwGridLayoutManager gridLayoutManager = new KwGridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(gridSpacingDecoration);
        onRecyclerViewCreated(recyclerView);
        musicAdapter = new MusicListAdapter4(this);
        recyclerView.setAdapter(musicAdapter);
        // Delete mode is switched on here, so the per-song button handled by showDeleteDialog
        // takes the delete branch rather than download.
        musicAdapter.setDeleteMode(true);
        musicAdapter.setOnItemClickListener(this::onSongItemClick);
        musicAdapter.setOnMusicClickListener(this::showDeleteDialog);
        bindScrollBar();
        reButton = rootView.findViewById(R.id.re_btn);
        playAllLayout = rootView.findViewById(R.id.ll_play);
        ViewUtils.setClick(this::onPlayAllClick, playAllLayout);
        ImageView playAllImg = rootView.findViewById(R.id.img_play_all);
        ViewUtils.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.playall), playAllImg);
        operationText = rootView.findViewById(R.id.text_operation);
        playAllText = rootView.findViewById(R.id.text_play_all);
        ContentDescUtils.setDesc(playAllText, R.string.play_all_text);
        operationIcon = rootView.findViewById(R.id.iv_operation);
        batchLayout = rootView.findViewById(R.id.ll_batch);
        batchLayout.setOnClickListener(this::onBatchClick);
        // Loading runs before the autoPlay check below, which relies on musicList already being
        // filled.
        loadMusicList();
        //add scroll callback to statistic
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll-state change is reported with the current statSource, so the tag
                // follows the page type set by the last load.
                ScrollStatistics.instance.report(2, statSource, newState);
            }
        });
        // Applies the day or night colors that match the current skin mode.
        updateLoginState(SkinManager.getInstance().isNightMode());

        // With key_auto_play set, a non-empty list starts playing from its first song as soon as
        // the view is built.
        if (autoPlay) {
            if (musicList != null) {
                List<Music> musicList = this.musicList.getMusics();
                if (musicList != null && !musicList.isEmpty()) {
                    PlayController.getInstance().replacePlaylistAndPlay(musicList, 0);
                }
            }
        }
        // Type 13 also starts a throttled cloud sync, and it shows the like state on every row
        // without dimming.
        if (pageType == 13) {
            MusicUtils.syncCloudThrottled();
            musicAdapter.setShowLikeAlways(true);
            musicAdapter.setDimmed(false);
        }
    }


    private void onSongItemClick(BaseListAdapter adapter, int pos) {
        if (musicList == null) {
            return;
        }
        List<Music> musics = musicList.getMusics();
        if (musics != null && pos < musics.size()) {
            Music music = musics.get(pos);
            if (music != null && music.isCollectedMusic()) {
                boolean played = CloudDriverUtil.INSTANCE.playMusicWithCopyright(musics, pos);
                if (!played) {
                    ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.nocopyright));
                }
            } else {
                PlayController.getInstance().replacePlaylistAndPlay(musics, pos);
            }
        }
    }

    /**
     * In delete mode this opens a confirmation dialog, and only its positive button deletes the
     * song. Outside delete mode the same button downloads the song instead.
     */
    private void showDeleteDialog(Music music) {
        if (musicAdapter.isDeleteMode()) {
            DialogUtils.showTextButtonsDialog(MainActivity.getActiveInstance(), null,
                    "是否删除歌曲?", "删除", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // A song whose musicRid is zero or negative is removed from the
                                // temporary list. Any other song is removed from the list named
                                // after musicList, and only when musicList is not null.
                                if (music.musicRid <=  0) {
                                    PlayerManager.getInstance().removeMusic("list.temporary", music);
                                } else if (musicList != null){
                                    PlayerManager.getInstance().removeMusic(musicList.getName(), music);
                                }
                                // For page types 15, 18 and 19, the scanner also deletes the song
                                // against the local-all list type.
                                if (pageType == 15 || pageType == 18 || pageType == 19) {
                                    if (musicList != null){
                                        LocalMusicScanner.getInstance().deleteMusic(musicList, music, ListType.LIST_LOCAL_ALL);
                                    }
                                }
                            }
                        }
                    });
        } else {
            MusicUtils.downloadMusic(MainActivity.getActiveInstance(), music);
        }
    }

    /**
     * Always starts at index 0 with the full list. A null list does nothing.
     */
    private void onPlayAllClick(View view) {
        if (musicList != null) {
            PlayController.getInstance().replacePlaylistAndPlay(musicList.getMusics(), 0);
        }
    }

    /**
     * Passes the same type and pos so the batch screen can resolve the same list.
     */
    private void onBatchClick(View view) {
        NavManager.navigateToFragmentWithArgs(BatchOperationFragment.class, BundleUtils.newBuilder()
                .put("type", pageType)
                .put("pos", position)
                .build());
    }

    /**
     * Resolves musicList from pageType, tags it with this page's source type, sets statSource, and
     * then refreshes the visible state. An unknown type leaves musicList and statSource as they
     * were.
     */
    private void loadMusicList() {
        switch (pageType) {
            case 1:
                // 最近播放
                List recentPlayList = new ArrayList<>(PlayerManager.getInstance().getLists(ListType.LIST_RECENTLY_PLAY));
                // Only the first recently played list is used. When there is none, the previous
                // musicList stays.
                if (recentPlayList.size() > 0) {
                    musicList = (MusicList) recentPlayList.get(0);
                    MusicUtils.setSourceTypePath(musicList, getSourceType());
                }
                statSource = "MINE_RECENT_MUSIC";
                break;
            case 13:
                // 用户歌单列表
                List<MusicList> musicListList = (List) PlayerManager.getInstance().getLists(ListType.LIST_USER_CREATE);
                // With 3 user lists, pos 0 to 2 selects one of them, while pos 3 sets musicList to
                // null so the empty state shows.
                if (musicListList != null && musicListList.size() > position) {
                    musicList = musicListList.get(position);
                    MusicUtils.setSourceTypeAndPath(musicList, getSourceType(), true);
                } else {
                    musicList = null;
                }
                statSource = "MINE_USER_SONGLIST_MUSIC";
                break;
            case 18:
                List<MusicListMem> pathLists = LocalMusicScanner.getInstance().getPathLists();
                if (pathLists != null && pathLists.size() > position) {
                    musicList = pathLists.get(position);
                    MusicUtils.setSourceTypeAndPath(musicList, getSourceType(), true);
                } else {
                    musicList = null;
                }
                statSource = "MINE_RECENT_MUSIC";
                break;
            case 19:
                // 按歌手
                List<MusicListMem> singerLists = LocalMusicScanner.getInstance().getAllLists();
                if (singerLists != null && singerLists.size() > position) {
                    musicList = singerLists.get(position);
                    // Type 19 takes its title from the selected list, replacing any title passed
                    // in the arguments.
                    titleText.setText(musicList.getTitle());
                    MusicUtils.setSourceTypeAndPath(musicList, getSourceType(), true);
                } else {
                    musicList = null;
                }
                statSource = "LOCAL_MUSIC_ARTIST";
                break;
            case 15:
                // 本地全部歌曲
                musicList = PlayerManager.getInstance().getListById("local.all");
                MusicUtils.setSourceType(musicList, getSourceType());
                statSource = "LOCAL_MUSIC";
                break;
            default:
                break;
        }
        refreshListState();
    }

    /**
     * Returns early until initViews has created the adapter. A non-empty list shows the list views
     * and passes its songs to the adapter. A null or empty list hides them and shows the empty
     * state, leaving the adapter's earlier songs in place.
     */
    private void refreshListState() {
        if (musicAdapter == null) {
            return;
        }
        if (musicList != null && musicList.size() > 0) {
            ViewUtils.setVisibility(View.VISIBLE, reButton);
            refreshLayout.setVisibility(View.VISIBLE);
            headerController.hideState();
            musicAdapter.setMusics(musicList.getMusics());
        } else {
            ViewUtils.setVisibility(View.GONE, reButton);
            refreshLayout.setVisibility(View.GONE);
            headerController.showEmpty();
        }
    }

    @Override
    protected void updateLoginState(boolean isNight) {
        super.updateLoginState(isNight);
        if (isNight) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text), playAllText, operationText, operationIcon);
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text), playAllText, operationText, operationIcon);
        }
        if (headerController != null) {
            headerController.refreshColors();
        }
        if (musicAdapter != null) {
            musicAdapter.notifyDataSetChanged();
        }

        ModuleFacade.impl.getListeners().notifyLoginState(this, isNight);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
    }

    @Override
    public void onRetry() {

    }

    /**
     * position is treated as a song index. For a list of 5 songs only 0 to 4 start playback;
     * anything else is ignored.
     */
    @Override
    public void onPlayerEvent(int position) {
        if (musicList != null && position >= 0 && position < musicList.size()) {
            PlayController.getInstance().replacePlaylistAndPlay(musicList.getMusics(), position);
        }
    }

    @Override
    public String getPageType() {
        return "AnyMusicList";
    }

    @Override
    public void onPageAttach() {
        FragmentHelper.attach(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observers live for the fragment's whole lifetime, not just the view's. onDestroy
        // removes each one with the same key and instance.
        EventBus.getInstance().register(EventKeys.PLAYER, playbackObserver);
        EventBus.getInstance().register(EventKeys.DOWNLOAD, downloadObserver);
        EventBus.getInstance().register(EventKeys.MUSIC_LIST, musicListObserver);
        EventBus.getInstance().register(EventKeys.LYRIC, playStateObserver);
        EventBus.getInstance().register(LocalMusicKeys.LOCAL_MUSIC_CHANGED, localMusicChangeObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(EventKeys.PLAYER, playbackObserver);
        EventBus.getInstance().unregister(EventKeys.DOWNLOAD, downloadObserver);
        EventBus.getInstance().unregister(EventKeys.MUSIC_LIST, musicListObserver);
        EventBus.getInstance().unregister(EventKeys.LYRIC, playStateObserver);
        EventBus.getInstance().unregister(LocalMusicKeys.LOCAL_MUSIC_CHANGED, localMusicChangeObserver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All view setup and the first load run here, once the view exists.
        initViews(view);
    }
}

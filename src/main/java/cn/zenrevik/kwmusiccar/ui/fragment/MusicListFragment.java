/*
 * Shows one stored song list, chosen by an integer list type passed in the arguments, in a
 * single-column RecyclerView with play-all and batch-operation controls. onCreate reads the type
 * and the auto-play flag. onViewCreated then builds the views, and the last step of that build is
 * the first load of the list from PlayerManager by list name. onFirstVisible attaches player,
 * download, list and lyric listeners to the EventBus, and onDestroy detaches all four. A change to
 * this fragment's own list reloads it, while playback and download events only redraw the rows.
 * updateView turns each loaded list into an empty or content state and fires the one-time
 * auto-play.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.CloudDriverUtil;
import app.activity.LocalMusicScanner;
import app.activity.MusicUtils;
import app.activity.NoOpMusicListener;
import app.activity.PlayController;
import app.activity.ToastUtil;

import app.adapter.MusicListAdapter4;

import app.delegate.ModuleFacade;

import app.player.KaraokePlayerListener;
import app.player.LyricListener;
import app.player.MusicCacheListener;
import app.player.event.EmptyPlaylistListener;
import app.player.event.EmptyPlayerListener;

import app.skin.SkinManager;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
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
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayDelegate;

import baseadapter.BaseListAdapter;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import event.EventBus;
import event.EventKeys;

import navigation.BundleUtils;
import navigation.NavManager;

import account.PlayerManager;

import refresh.RefreshLayout2;

import download.DownloadStateInfo;

import java.util.List;

import page.FragmentHelper;
import page.PageCallback;

/**
 * 最近播放
 * 我喜欢听
 * 本地音乐
 * 下载管理
 */
public class MusicListFragment extends LazyLoadFragment implements LoadStateView.OnRetryListener, PageCallback {

    private View playAllLayout;
    private View batchLayout;
    private RecyclerView recyclerView;

    private MusicListAdapter4 musicAdapter;
    private TextView playStateText;
    private TextView operationText;
    private MusicList musicList;
    /**
     * Stays -1 when the arguments carry no type; every switch on it then takes its default branch,
     * so nothing is loaded and the batch button stays hidden.
     */
    private int listType = -1;
    protected LoadStateView headerHelper = null;
    private TextView operationIcon;

    /** 是否自动播放，调用 onPlayerEvent(0) 播放第一首 */
    private boolean autoPlay = false;
    /**
     * Makes auto-play happen at most once per fragment instance; updateView clears it before
     * playing, so later reloads of the list never start playback again.
     */
    private boolean autoPlayPending = true;
    private RefreshLayout2 refreshLayout;
    private CommonScrollBar scrollBar;
    /**
     * Only read in initView, so it has to be set through setTopPaddingEnabled before the view is
     * created to have any effect.
     */
    private boolean topPaddingEnabled = false;

    public MusicListFragment() {
        setContentLayoutId(R.layout.fragment_music_result);
    }

    /**
     * Registered under the LYRIC key; reloads the list each time the lyric view is shown, and
     * ignores hiding and lyric updates.
     */
    private LyricListener playStateListener = new LyricListener() {

        @Override
        public void onLyricToggled(boolean visible) {
            if (visible) {
                loadMusicList(true);
            }
        }

        @Override
        public void onLyricUpdated() {}
    };

    /**
     * Hands the custom scroll bar to the refresh layout, so the scroll bar follows the list inside
     * it.
     */
    private void bindScrollBar() {
        refreshLayout.setScrollBar(scrollBar);
    }

    /**
     * Relies on listType having been set in onCreate, because the adapter setup and the batch
     * button visibility below both depend on it.
     */
    private void initView(View view) {
        playStateText = view.findViewById(R.id.text_play_state);
        operationText = view.findViewById(R.id.text_operation);
        operationIcon = view.findViewById(R.id.iv_operation);

        headerHelper = new LoadStateView(view, this);
        refreshLayout = (RefreshLayout2) view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle_view);
        // Extra top padding is only applied in landscape and only when the parent enabled it
        // beforehand.
        if (topPaddingEnabled && !DeviceUtils.isVertical()) {
            ModuleFacade.impl.applyTopPadding(recyclerView, getResources().getDimensionPixelOffset(R.dimen.y110));
        }
        // Span count 1 gives one song per row; the decoration below adds a gap of one x1 dimension
        // between rows.
        KwGridLayoutManager gridLayoutManager = new KwGridLayoutManager(getContext(), 1,
                1, false);
        GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(
                1, (int) getResources().getDimension(R.dimen.x1));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(gridSpacingDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (MusicListFragment.this.visibleListener != null) {
                    MusicListFragment.this.visibleListener.onVisible(newState);
                }
                // Reports every scroll state change under the MUSICLIST tag, whether or not a
                // visibility listener is set.
                ScrollStatistics.instance.report(2, "MUSICLIST", newState);
            }
        });
        onRecyclerViewCreated(recyclerView);

        musicAdapter = new MusicListAdapter4(this);
        // Type 16 is also the type MyCollectionFragment gives its pages; those rows always show
        // the like and download actions.
        if (listType == 16) {
            musicAdapter.setShowLikeAlways(true);
            musicAdapter.setShowDownload(true);
        }
        // The per-row action button either deletes or downloads, depending on the delete mode set
        // in the switch below.
        musicAdapter.setOnMusicClickListener(music -> {onMusicItemClick(music);});
        recyclerView.setAdapter(musicAdapter);
        musicAdapter.setOnItemClickListener(((adapter, position) -> {playMusicAt(adapter, position);}));
        bindScrollBar();

        playAllLayout = view.findViewById(R.id.ll_play);
        ViewUtils.setOnClickListener(v -> {onPlayAllClick(v);}, playAllLayout);
        batchLayout = view.findViewById(R.id.ll_batch);
        batchLayout.setOnClickListener(v -> {onBatchClick(v);});

        // Types 15 and 12 make the row action a delete and types 16 and 1 make it a download;
        // types 20 and 21 only turn off checking and keep the adapter's default delete mode. All
        // of these cases show the batch button, while any other type hides it.
        switch (listType) {
            case 15:
            case 12:
                musicAdapter.setDeleteMode(true);
                batchLayout.setVisibility(View.VISIBLE);
                break;
            case 16:
            case 1:
                musicAdapter.setDeleteMode(false);
                batchLayout.setVisibility(View.VISIBLE);
                break;
            case 21:
            case 20:
                musicAdapter.setCheckable(false);
                batchLayout.setVisibility(View.VISIBLE);
                break;
            default:
                musicAdapter.setDeleteMode(false);
                batchLayout.setVisibility(View.GONE);
                break;
        }

        // Must run after the adapter exists, since updateView returns early while musicAdapter is
        // null and the first data would then not be shown.
        loadMusicList(true);
        ImageView playImageView = view.findViewById(R.id.img_play_all);
        Drawable playDrawable = SkinManager.getInstance().getDrawable(R.drawable.playall);
        ViewUtils.setImageDrawable(playDrawable, playImageView);
        // Text colors are picked from the skin's night-mode flag, which is passed in as the
        // isLogin argument.
        updateLoginState(SkinManager.getInstance().isNightMode());

        // 收藏页去掉状态视图的底部Margin
        if (listType == 16) {
            View layoutState = view.findViewById(R.id.in_layout_state);
            if (layoutState != null) {
                ViewGroup.LayoutParams params = layoutState.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
                    Logger.info("MusicListFragment", "[initView] set state bottomMargin = 0");
                }
            }
        }
    }

    /**
     * Handles the row action button: in delete mode it asks for confirmation before removing the
     * song, otherwise it downloads the song.
     */
    private void onMusicItemClick(Music music) {
        if (musicAdapter.isDeleteMode()) {
            DialogUtils.showConfirmDialog(MainActivity.getActiveInstance(), null, "是否删除歌曲?", "删除", "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // A song with musicRid of zero or less is removed from the
                                // "list.temporary" list; any other song is removed from the list
                                // currently shown, and only when one is loaded.
                                if (music.musicRid <= 0) {
                                    PlayerManager.getInstance().deleteMusic("list.temporary", music);
                                } else if (musicList != null) {
                                    PlayerManager.getInstance().deleteMusic(musicList.getName(), music);
                                }
                                if (musicList != null) {
                                    // Also removes the song from the local scanner's data, with
                                    // ListType.LIST_LOCAL_ALL passed along.
                                    LocalMusicScanner.getInstance().deleteMusic(musicList, music, ListType.LIST_LOCAL_ALL);
                                }
                            }
                        }
                    });
        } else {
            if (listType == 16 && music.isCollectedMusic()) {
                ToastUtil.postToastForced("没有这首歌的版权，暂时无法下载");
            } else {
                MusicUtils.downloadMusic(MainActivity.getActiveInstance(), music);
            }
        }
    }

    /**
     * Plays the tapped row. The position is checked against the loaded list first; for example,
     * with 3 songs, positions 0 to 2 play and position 3 returns without doing anything.
     */
    private void playMusicAt(BaseListAdapter adapter, int postion) {
        if (musicList == null) {
            return;
        }
        List<Music> musics = musicList.getMusics();
        if (musics == null || musics.size() <= postion) {
            return;
        }
        Music music = musics.get(postion);
        if (music != null && music.isCollectedMusic()) {
            boolean isPlaySuccess = CloudDriverUtil.INSTANCE.playMusicWithCopyright(musics, postion);
            if (!isPlaySuccess) {
                ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.nocopyright));
            }
        } else {
            PlayController.getInstance().replacePlaylistAndPlay(musics, postion);
        }
    }

    private void onPlayAllClick(View view) {
        // Does nothing when no list is loaded or the list is empty; otherwise it plays the whole
        // list from index 0.
        if (musicList != null && !musicList.isEmpty()) {
            PlayController.getInstance().replacePlaylistAndPlay(musicList.getMusics(), 0);
        }
    }

    private void onBatchClick(View view) {
        // Passes the list type and a pos of -1 to the batch screen, so that screen knows which
        // list to operate on.
        NavManager.navigateToFragmentWithArgs(BatchOperationFragment.class, BundleUtils.newBuilder().put("type", listType).put("pos", -1).build());
    }

    /**
     * Maps listType to a PlayerManager list name and reloads the list. A non-empty list first gets
     * this page's source type stamped on its songs; types 15 and 12 use setSourceTypeAll with true
     * instead. Any other type leaves musicList unchanged and does not redraw.
     */
    private void loadMusicList(boolean containDefaults) {
        switch (listType) {
            case 1:
                musicList = PlayerManager.getInstance().getList("最近播放");
                if (musicList != null && musicList.size() > 0) {
                    MusicUtils.setSourceType(musicList, getSourceType());
                }
                updateView();
                // Each page-load finish here pairs with a reporter created in onCreate for types
                // 1, 16, 15 and 12. Types 21 and 20 have no reporter and do not call this.
                finishPageLoadDefault("MINE_RECENT");
                break;
            case 16:
                musicList = PlayerManager.getInstance().getList("我喜欢听");
                if (musicList != null && !musicList.isEmpty()) {
                    MusicUtils.setSourceType(musicList, getSourceType());
                }
                updateView();
                finishPageLoadDefault("MINE_FAVORITY");
                break;
            case 15:
                musicList = PlayerManager.getInstance().getList("local.all");
                if (musicList != null && !musicList.isEmpty()) {
                    MusicUtils.setSourceTypeAll(musicList, getSourceType(), true);
                }
                // The local list does not call updateView here; it posts updateView and the
                // page-load finish as an EventBus task instead.
                EventBus.getInstance().post(new EventBus.Task() {
                    @Override
                    public void call() {
                        updateView();
                        finishPageLoadDefault("MINE_LOCAL");
                    }
                });
                break;
            case 12:
                musicList = PlayerManager.getInstance().getList("download.finish");
                if (musicList != null && !musicList.isEmpty()) {
                    MusicUtils.setSourceTypeAll(musicList, getSourceType(), true);
                }
                updateView();
                finishPageLoadDefault("MINE_DOWNLOAD");
                break;
            case 21:
                musicList = PlayerManager.getInstance().getList("51最近播放");
                if (musicList != null && musicList.size() > 0) {
                    MusicUtils.setSourceType(musicList, getSourceType());
                }
                updateView();
                break;
            case 20:
                musicList = PlayerManager.getInstance().getList("黑胶最近播放");
                if (musicList != null && musicList.size() > 0) {
                    MusicUtils.setSourceType(musicList, getSourceType());
                }
                updateView();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the loaded list into the visible state. A null or empty list hides play-all and batch
     * and shows the empty view; a non-empty list hides the state view and shows play-all.
     */
    private void updateView() {
        Log.e("TAG", "upDateView");
        // Listeners and onResume can call this before initView has built the adapter, in which
        // case nothing is drawn.
        if (musicAdapter == null) {
            Log.e("TAG", "upDateView return null");
            return;
        }

        if (musicList != null) {
            musicAdapter.setMusics(musicList.getMusics());
            if (musicList.size() > 0) {
                headerHelper.hideState();
                ViewUtils.setVisibility(View.VISIBLE, playAllLayout);
                Log.e("TAG", "upDateView return type:" + listType);
                // Type 20 is missing from this list, so for that type the batch button keeps
                // whatever visibility it had from earlier.
                switch (listType) {
                    case 15:
                    case 12:
                    case 1:
                    case 16:
                    case 21:
                        batchLayout.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                ViewUtils.setVisibility(View.GONE, playAllLayout);
                batchLayout.setVisibility(View.GONE);
                headerHelper.showEmpty();
            }
        } else {
            ViewUtils.setVisibility(View.GONE, playAllLayout);
            batchLayout.setVisibility(View.GONE);
            headerHelper.showEmpty();
        }
        // Runs after the adapter has the new songs. Example: with autoPlay true and 5 songs
        // loaded, the first call plays index 0 and clears the flag. If the first load is empty,
        // onPlayerEvent ignores index 0 but the flag is still cleared.
        if (autoPlay && autoPlayPending) {
            Logger.trace("MusicListFragment", "auto_play");
            autoPlayPending = false;
            onPlayerEvent(0);
        }
    }

    @Override
    public void onRetry() {
        //do nothing
    }

    /**
     * Chooses deep or shallow text colors for the header, refreshes the state view's colors and
     * redraws all rows. The null checks cover calls that arrive before initView has run.
     */
    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        if (isLogin) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), playStateText, operationText, operationIcon);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), playStateText, operationText,
                    operationIcon);
        }
        if (headerHelper != null) {
            headerHelper.refreshColors();
        }

        if (musicAdapter != null) {
            musicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // All four listeners stay attached until onDestroy, even while the fragment is hidden.
        EventBus.getInstance().attach(EventKeys.PLAYER, playerListener);
        EventBus.getInstance().attach(EventKeys.DOWNLOAD, downloadListener);
        EventBus.getInstance().attach(EventKeys.LIST, musicListListener);
        EventBus.getInstance().attach(EventKeys.LYRIC, playStateListener);
    }

    @Override
    public void handlePageEvent() {
        FragmentHelper.handlePageEvent(this);
    }

    /**
     * Starts playback at an index that is checked against the list; for example, with a list of 4
     * songs, indexes 0 to 3 play and anything else is ignored.
     */
    @Override
    public void onPlayerEvent(int musicIndex) {
        if (musicList != null && musicIndex >= 0 && musicIndex < musicList.size()) {
            PlayController.getInstance().replacePlaylistAndPlay(musicList.getMusics(), musicIndex);
        }
    }

    public void setTopPaddingEnabled(boolean enabled) {
        this.topPaddingEnabled = enabled;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The auto_play flag is only read when a list type is also present; without a type,
            // both keep their defaults.
            if (args.containsKey("key_musiclist_type")) {
                listType = args.getInt("key_musiclist_type");
                autoPlay = args.getBoolean("auto_play", false);
            }
        }
        // A page-load reporter is created only for types 1, 16, 15 and 12, which are the types
        // whose loads call finishPageLoadDefault.
        switch (listType) {
            case 1:
                getPageLoadReporter(savedInstanceState);
                break;
            case 16:
                getPageLoadReporter(savedInstanceState);
                break;
            case 15:
                getPageLoadReporter(savedInstanceState);
                break;
            case 12:
                getPageLoadReporter(savedInstanceState);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().detach(EventKeys.PLAYER, playerListener);
        EventBus.getInstance().detach(EventKeys.DOWNLOAD, downloadListener);
        EventBus.getInstance().detach(EventKeys.LIST, musicListListener);
        EventBus.getInstance().detach(EventKeys.LYRIC, playStateListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on every resume, unless the player state code is 1.
        if (PlayerStateManager.getInstance().getPlayerState().getState()
                != 1) {
            loadMusicList(true);
        }
    }

    /**
     * Reloads only when the changed list is the one this page shows. For types 1, 15 and 12, a
     * change to the favorites list only redraws the rows. The adapter is used here without a null
     * check.
     */
    private EmptyPlaylistListener musicListListener = new EmptyPlaylistListener() {
        @Override
        public void onListDiff(String listName, List<Music> addedMusics, List<Music> removedMusics) {
            Logger.debug("updateMusic", "listName:" + listName);
            switch (listType) {
                case 1:
                    if (listName.equals("最近播放")) {
                        loadMusicList(true);
                    } else if (listName.equals("我喜欢听")) {
                        musicAdapter.notifyDataSetChanged();
                    }
                    break;
                case 16:
                    if (listName.equals("我喜欢听")) {
                        loadMusicList(true);
                    }
                    break;
                case 15:
                    if (listName.equals("local.all")) {
                        loadMusicList(true);
                    } else if (listName.equals("我喜欢听")) {
                        musicAdapter.notifyDataSetChanged();
                    }
                    break;
                case 12:
                    if (listName.equals("download.finish")) {
                        loadMusicList(true);
                    } else if (listName.equals("我喜欢听")) {
                        musicAdapter.notifyDataSetChanged();
                    }
                    break;
                case 21:
                    if (listName.equals("51最近播放")) {
                        loadMusicList(true);
                    }
                    break;
                case 20:
                    if (listName.equals("黑胶最近播放")) {
                        loadMusicList(true);
                    }
                    break;
            }
        }
    };

    private MusicCacheListener downloadListener = new NoOpMusicListener() {

        @Override
        public void onCacheStart(DownloadStateInfo info) {
            Log.e("IDownloadMgrObserver", info.music.name + " " + info.state);
            // Only a Finished download redraws the rows; every other state is only logged.
            if (info.state == DownloadState.Finished) {
                if (musicAdapter != null) {
                    musicAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Every playback change (pause, start, song change, removal or error) redraws the whole
     * adapter, without reloading the list.
     */
    private KaraokePlayerListener playerListener = new EmptyPlayerListener() {
        @Override
        public void onPaused() {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStarted() {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onMusicChanged(Music music) {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onMusicRemoved(Music music) {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(PlayDelegate.ErrorCode errCode) {
            if (musicAdapter != null) {
                musicAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // getInt returns 0 when the key is missing, so only an explicit type 16 prepares the
        // collection. It runs before initView, whose first load reads the favorites list.
        if (args != null && args.getInt("key_musiclist_type") == 16) {
            MusicUtils.prepareCollection();
        }
        initView(view);
    }
}

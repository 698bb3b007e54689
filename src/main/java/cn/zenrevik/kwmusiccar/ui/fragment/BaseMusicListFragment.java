/*
 * Shows a paged song list for one catalog item (artist, album, billboard or song list) passed in
 * the fragment arguments. onCreate picks a presenter by the item's runtime type and derives
 * tabIndex from the source path. onViewCreated builds the views, registers event-bus listeners and
 * asks for the first page. Results come back through onLoadSuccess and onLoadError. Scrolling to
 * the last row requests the next page, and the hasMore and loading flags keep these requests in
 * check. Tapping a row or play-all reports a statistics event and then hands the presenter's whole
 * list to the player.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import presenter.MusicListPresenter;

import app.adapter.MusicListAdapter;
import app.delegate.ModuleFacade;
import app.player.KaraokePlayerListener;
import app.player.MusicCacheListener;
import app.player.event.EmptyPlaylistListener;
import app.player.event.EmptyPlayerListener;
import app.skin.SkinManager;
import app.ui.PayVipCountView;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;
import stats.StatisticsReporter;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.FiveOneAlbumInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.bean.MusicListPreferences;
import cn.zenrevik.kwmusiccar.ui.dialog.PlayPermissionChecker;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.service.PlayDelegate;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import app.activity.NoOpMusicListener;
import app.activity.PlayController;
import app.activity.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import event.EventBus;
import event.EventKeys;

import navigation.BundleUtils;

import download.DownloadStateInfo;

import page.FragmentHelper;
import page.ListCallback;
import page.PageCallback;

public class BaseMusicListFragment extends BaseKuwoFragment implements LoadStateView.OnRetryListener, ListCallback, PageCallback {

    /**
     * Null when the arguments hold no item or the item matches none of the handled types, so every
     * use checks for null first.
     */
    private MusicListPresenter dataProvider;
    private long listId = -1L;
    private String listIdText = "";
    private MusicListAdapter adapter;
    private LoadStateView stateLayout;
    private MusicListPreferences preferences;
    private String listName = "";
    private String listClass = "";
    /**
     * Reset to true on every refresh and cleared once the reported total equals the number of
     * songs loaded; while false, scrolling requests no more pages.
     */
    private boolean hasMore = true;
    /**
     * Set when scrolling asks for another page and cleared on success, or on an error outside load
     * state 0, so one page request is in flight at a time.
     */
    private boolean loading = false;
    private RecyclerView recyclerView;
    private TextView playAllText, operationIcon, operationText;
    /**
     * True when the arguments flag or preferences.isShowLike was set; checked on each successful
     * load in load state 0.
     */
    private boolean autoPlayEnabled;
    /**
     * Taken from preferences.getSortType() and used as the song index to start auto-play from.
     */
    private int defaultPlayIndex;
    /**
     * Running count of songs that fail all three playability checks, summed over pages and reset
     * on refresh.
     */
    private int playableCount;
    private PayVipCountView searchBar;
    private final PlayPermissionChecker vipChecker = new PlayPermissionChecker();
    /**
     * Read by initViews and registerObservers, so setSourceId must be called before the view is
     * created.
     */
    private String sourceId;

    /**
     * tab标签类型
     */
    public enum TabIndex {
        VINYL,
        FIVEONE,
        HIRES,
        VIPSONG
    }

    /**
     * Set by initListType in onCreate; getPageType and the event-name methods switch on it, and a
     * switch on a null enum throws NullPointerException.
     */
    public TabIndex tabIndex;//当前页面所属的tab
    private LinearLayout playLayout;
    private View batchLayout;

    public BaseMusicListFragment() {
        // The layout is fixed at construction from the device orientation mode.
        if (DeviceUtils.isVerticalLayout()) {
            setLayoutId(R.layout.fragment_base_music_list_ver);
        } else {
            setLayoutId(R.layout.fragment_base_music_list);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPageLoadReporter(savedInstanceState);
        if (getArguments() != null) {
            preferences = (MusicListPreferences) BundleUtils.getValue(getArguments(), "KEY_ARGS");
            // showLike is later folded into autoPlayEnabled in initViews, which is why it is
            // cleared here on restore.
            if (savedInstanceState != null && preferences != null) {
                //恢复状态时不再自动播放
                preferences.setShowLike(false);
            }

            BaseQukuItem baseQukuItem = (BaseQukuItem) BundleUtils.getValue(getArguments(), "keyInfo");
            if (baseQukuItem != null) {
                listId = baseQukuItem.getId();
                if (baseQukuItem instanceof ArtistInfo) {
                    dataProvider = new MusicListPresenter.ArtistPresenter((ArtistInfo) baseQukuItem);
                } else if (baseQukuItem instanceof FiveOneAlbumInfo) {
                    dataProvider = new MusicListPresenter.FiveOnePresenter((AlbumInfo) baseQukuItem);
                } else if (baseQukuItem instanceof AlbumInfo) {
                    dataProvider = new MusicListPresenter.AlbumPresenter((AlbumInfo) baseQukuItem);
                } else if (baseQukuItem instanceof BillboardInfo) {
                    dataProvider = new MusicListPresenter.BillboardPresenter((BillboardInfo) baseQukuItem);
                } else if (baseQukuItem instanceof SongListInfo) {
                    // With isShowCount set, a song list uses the VIP presenter instead of the
                    // plain one.
                    if (preferences != null && preferences.isShowCount()) {
                        dataProvider = new MusicListPresenter.VipSongListPresenter((SongListInfo) baseQukuItem);
                    } else {
                        dataProvider = new MusicListPresenter.SongListPresenter((SongListInfo) baseQukuItem);
                    }
                }
                // Id, name and class are kept even when no presenter was chosen, because
                // statistics events use them.
                listIdText = String.valueOf(baseQukuItem.getId());
                listName = baseQukuItem.getName();
                listClass = baseQukuItem.getListClass();
            }
        }
        // A default instance lets all later code call preferences without null checks.
        if (preferences == null) {
            preferences = new MusicListPreferences();
        }
        if (dataProvider != null) {
            dataProvider.setSourceType(getSourceType());
        }
        // tabIndex has to exist before any view or click code calls getPageType.
        initListType();//初始化类型，会影响到埋点
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are registered in onViewCreated and stay registered through onDestroyView
        // until this point.
        EventBus.getInstance().unregister(EventKeys.PLAYER, playerListener);
        EventBus.getInstance().unregister(EventKeys.DOWNLOAD, downloadObserver);
        EventBus.getInstance().unregister(EventKeys.FAVORITE, favoriteListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views come first because the first request and the listener callbacks use stateLayout
        // and adapter.
        initViews(view);
        registerObservers();
    }

    @Override
    public String getPageType() {
        String type = "MusicListDetail";
        // VINYL and VIPSONG keep "MusicListDetail", while FIVEONE and HIRES give "AlbumDetail".
        switch (tabIndex) {
            case VINYL:
            case VIPSONG:
                break;
            case FIVEONE:
            case HIRES:
                type = "AlbumDetail";
                break;
        }
        return type;
    }

    /**
     * 注册观察者
     */
    private void registerObservers() {
        EventBus.getInstance().register(EventKeys.PLAYER, playerListener);
        EventBus.getInstance().register(EventKeys.DOWNLOAD, downloadObserver);
        EventBus.getInstance().register(EventKeys.FAVORITE, favoriteListener);
        if (dataProvider != null) {
            // The presenter gets this fragment as its callback and the source id before the first
            // load is started.
            dataProvider.attachView(this);
            dataProvider.setSourceId(sourceId);
        }
        // Opens the inflate timing phase; onLoadSuccess later opens REQUEST_COST and
        // DATA_RENDER_COST.
        startPageLoad("INFLATE_COST");
        requestSongs(true);
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        // The loading state stays visible until onLoadSuccess hides it or onLoadError replaces it.
        stateLayout = new LoadStateView(view, this);
        stateLayout.showLoading();
        // Without a sourceId, searchBar stays null and updateSearchCount does nothing.
        if (StringUtils.isNotEmpty(sourceId)) {
            searchBar = new PayVipCountView(view, sourceId);
        }
        RelativeLayout searchMusicRoot = view.findViewById(R.id.root_search_music);
        if (preferences.getMarginLeft() != 0) {
            // The cast requires the root's layout params to be FrameLayout params; the margin is
            // written into the existing params object.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) searchMusicRoot.getLayoutParams();
            layoutParams.leftMargin = preferences.getMarginLeft();
        }
        searchMusicRoot.setFitsSystemWindows(ModuleFacade.impl.shouldFitSystemWindows(this, R.id.root_search_music));
        playAllText = view.findViewById(R.id.text_play_all);
        View playAllView = view.findViewById(R.id.layout_play_all);
        playLayout = view.findViewById(R.id.ll_play);
        playLayout.setOnClickListener(this::onPlayAllClick);
        ImageView playAllIcon = view.findViewById(R.id.img_play_all);
        playAllIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.playall));
        operationIcon = view.findViewById(R.id.iv_operation);
        operationText = view.findViewById(R.id.text_operation);
        batchLayout = view.findViewById(R.id.ll_batch);
        batchLayout.setOnClickListener(BaseMusicListFragment::onBatchClick);
        // Play-all follows isShowRank and the batch button follows isShowDuration.
        playAllView.setVisibility(preferences.isShowRank() ? View.VISIBLE : View.GONE);
        batchLayout.setVisibility(preferences.isShowDuration() ? View.VISIBLE : View.GONE);
        setupRecyclerView(view);
        // Applies the current day or night colors to the views just found.
        updateLoginState(SkinManager.getInstance().isNightMode());
        if (getArguments() != null) {
            // The flag is read and then cleared in the arguments, so a recreated view does not
            // auto-play again.
            autoPlayEnabled = getArguments().getBoolean("key_autoS_play");
            getArguments().putBoolean("key_autoS_play", false);
        }
        // Example: flag false and showLike true gives autoPlayEnabled true; showLike is then
        // cleared, so a later initViews sees only its own flag.
        autoPlayEnabled = autoPlayEnabled || preferences.isShowLike();
        preferences.setShowLike(false);
        defaultPlayIndex = preferences.getSortType();
    }

    /**
     * 播放整个列表事件
     */
    private void onPlayAllClick(View view) {
        // The path gets a song-list suffix when it contains "VIP歌单" and an album suffix otherwise;
        // the same rule is used for row clicks.
        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        Map<String, String> data = new HashMap<>();
        data.put("EVENT_NAME", getPlayAllEventName());
        data.put("page_id", getPageType());
        data.put("elem_name", "全部播放");
        data.put("list_id", listIdText);
        data.put("list_class", listClass);
        String eventPath = sourceType.generatePath(true);
        if (eventPath.contains("VIP歌单")) {
            eventPath = eventPath + "->歌单详情页->全部播放按钮";
        } else {
            eventPath = eventPath + "->专辑详情页->全部播放按钮";
        }
        StatisticsReporter.report(eventPath, "PLAY", data);
        // Play-all plays from index 0, so it goes through the same permission and bounds checks as
        // a row tap.
        onPlayerEvent(0);
    }

    /**
     * 批量操作事件
     */
    private static void onBatchClick(View view) {
    }

    /**
     * 配置RecyclerView
     *
     * @param view 容器
     */
    private void setupRecyclerView(View view) {
        final RecyclerView recyclerView = view.findViewById(R.id.recycle_view);
        this.recyclerView = recyclerView;

        // A one-column grid, with spacing from the x1 dimension.
        GridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false);
        GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(1, (int) getResources().getDimension(R.dimen.x1));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(spacingDecoration);
        // Called before the adapter is attached.
        onRecyclerViewCreated(recyclerView);
        adapter = new MusicListAdapter(this);
        adapter.setPreferences(preferences);
        recyclerView.setAdapter(adapter);
        //滚动到底部时加载更多歌曲
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Runs through post so the adapter changes outside the current scroll callback.
            private void appendLoading() {
                adapter.appendLoadingItem();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll statistics are reported only when isShowTitle is set.
                if (preferences.isShowTitle()) {
                    ScrollStatistics.INSTANCE.report(2,
                            dataProvider != null ? dataProvider.getReportId() : "", newState);
                }
                if (hasMore) {
                    GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int lastVisiblePosition = manager.findLastVisibleItemPosition();
                    int totalCount = manager.getItemCount();
                    // Example: 20 rows with row 19 visible loads more. The totalCount > 0 test
                    // matters because an empty list reports -1 as last position, which equals 0 -
                    // 1.
                    if (lastVisiblePosition == totalCount - 1 && !loading && totalCount > 0) {
                        loading = true;
                        recyclerView.post(this::appendLoading);
                        requestSongs(false);//拉取更多
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(final BaseListAdapter adapter, final int position) {
                // Positions are checked against the presenter's list, not the adapter, so a
                // trailing loading row or a stale index returns without playing.
                if (dataProvider == null) {
                    return;
                }
                List<Music> musicInfos = dataProvider.getMusics();
                if (musicInfos == null) {
                    return;
                }
                if (position < 0 || position >= musicInfos.size()) {
                    return;
                }
                Music musicInfo;
                try {
                    musicInfo = musicInfos.get(position);
                    if (musicInfo == null) {
                        return;
                    }
                } catch (Exception ignored) {
                    return;
                }

                SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
                // size holds the page type, not a count.
                String size = getPageType();
                String name = musicInfo.name;
                String rid = String.valueOf(musicInfo.musicRid);
                Map<String, String> data = new HashMap<>();
                String eventPath = sourceType.generatePath(true);
                if (eventPath.contains("VIP歌单")) {
                    eventPath = eventPath + "->歌单详情页->" + name;
                } else {
                    eventPath = eventPath + "->专辑详情页->" + name;
                }

                data.put("EVENT_NAME", getPlayEventName());
                data.put("page_id", size);
                data.put("elem_id", rid);
                data.put("elem_name", SourceType.makeNoEmptyStr(name));
                data.put("list_id", listIdText);
                data.put("list_class", listClass);

                StatisticsReporter.report(eventPath, "PLAY", data);
                onPlayerEvent(position);
            }
        });
    }

    /**
     * 请求更多歌曲
     *
     * @param refresh 是否重置列表
     */
    private void requestSongs(boolean refresh) {
        // A refresh restarts paging and the playable count, so totals from an earlier listing are
        // not carried over.
        if (refresh) {
            hasMore = true;
            playableCount = 0;
        }
        if (dataProvider != null) {
            // Starts the load; the result arrives later through onLoadSuccess or onLoadError.
            dataProvider.loadMusics(refresh);
        }
    }

    private void updateAdapterData() {
        if (adapter != null && dataProvider != null) {
            // The adapter always gets the presenter's full accumulated list, not just the newest
            // page.
            adapter.setMusics(dataProvider.getMusics());
        }
    }

    @Override
    protected void reportPageIn() {
    }

    /**
     * A positive count is shown in the bar and zero hides it.
     */
    private void updateSearchCount(int count) {
        if (searchBar != null && count > 0) {
            searchBar.bindCount(count);
        } else if (searchBar != null) {
            searchBar.hide();
        }
    }

    @Override
    public void onLoadError(int errorCode) {
        Logger.d("kuwolog", "测试弱网：fail");
        // In load state 0 the error replaces the page with a state view: code 2 shows a network
        // error, 3 shows empty and any other code a server error.
        if (dataProvider != null && dataProvider.getLoadState() == 0) {
            if (errorCode == 2) {
                stateLayout.showNetworkError();
            } else if (errorCode == 3) {
                stateLayout.showEmpty();
            } else {
                stateLayout.showServerError();
            }
        } else {
            // Otherwise the list stays visible; clearing loading and the loading row lets a later
            // scroll try again, and only code 2 shows a toast.
            loading = false;
            if (adapter != null) {
                adapter.removeLoadingItem();
            }
            if (2 == errorCode) {
                ToastUtil.show("网络异常");
            }
        }
    }

    @Override
    public void onLoadSuccess(KwList<Music> data) {
        // Ends request timing here by opening the next phase.
        startPageLoad("REQUEST_COST");
        Logger.d("kuwolog", "测试弱网：onSuccess");
        stateLayout.hideState();
        // Example: total 50 with 50 songs held stops paging. The test is strict equality, so a
        // count above the total would keep it on.
        if (dataProvider != null && data.getTotal() == dataProvider.getMusics().size()) {
            hasMore = false;
        }
        loading = false;
        if (adapter != null) {
            adapter.removeLoadingItem();
        }
        // Auto-play runs before the adapter update and reads the presenter's list directly.
        if (dataProvider != null && dataProvider.getLoadState() == 0 && autoPlayEnabled) { //进去自动播放
            onPlayerEvent(defaultPlayIndex);
        }
        List<Music> recyclerData = data.getList();
        if (recyclerData != null) {
            for (int index = 0; index < recyclerData.size(); index++) {
                Music musicInfo = recyclerData.get(index);

                // Only songs that fail all three checks are counted. The count adds up over every
                // page received since the last reload from the first page.
                if (!musicInfo.canPlayFluent() && !musicInfo.isCollectedMusic() && !musicInfo.isFreeStreamable()) {
                    playableCount = playableCount + 1;
                }
            }
            // Passes the running total, so zero playable-failing songs hides the bar.
            updateSearchCount(playableCount);
        }
        startPageLoad("DATA_RENDER_COST");
        String pageType = getPageType();
        // Example: page type "AlbumDetail" gives the key "SONGLIST_DETAIL_AlbumDetail".
        finishPageLoad("SONGLIST_DETAIL" + (!TextUtils.isEmpty(getPageType()) ? "_" + pageType : ""), listId);
        // The adapter is refreshed last, after the state view, paging flags and timing are
        // updated.
        updateAdapterData();
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        // Night mode uses deep_text_c1 and day mode uses shallow_text_c1 for the play-all and
        // operation texts.
        if (isNightMode) {
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.deep_text_c1), playAllText, operationIcon, operationText);
        } else {
            ViewUtils.setTextColors(SkinManager.getInstance().getColor(R.color.shallow_text_c1), playAllText, operationIcon, operationText);
        }
        if (stateLayout != null) {
            stateLayout.refreshColors();
        }
        if (adapter != null) {
            adapter.setDark(isNightMode);//修改夜间模式分发
            // A full rebind makes every visible row pick up the new theme.
            adapter.notifyDataSetChanged();
        }
        if (searchBar != null) {
            searchBar.applyTheme(isNightMode);
        }
        ModuleFacade.impl.getThemeHandler().applyNightMode(this, isNightMode);
    }

    /**
     * 播放Item事件
     *
     * @param position 播放项
     */
    @Override
    public void onPlayerEvent(final int position) {
        if (dataProvider == null) {
            return;
        }
        List<Music> musicList = dataProvider.getMusics();
        // A position at or past the list size is ignored, so a defaultPlayIndex of 5 with 3 songs
        // plays nothing.
        if (musicList.size() > position) {
            // The VIP check runs only when isAllowEdit is set; a refusal returns before the
            // playlist is touched.
            if (preferences.isAllowEdit()) {
                boolean hasPermission = vipChecker.canPlay(getActivity(), true,
                        R.string.dialog_vip_open_listen_quality_tips, false,
                        "vipcontent_vipsong_play");
                if (!hasPermission) {
                    return;
                }
            }
            // The player's playlist is replaced by the presenter's whole list and starts at
            // position; the presenter is told afterwards.
            PlayController.getInstance().replacePlaylistAndPlay(musicList, position);
            dataProvider.onPlayed();
        }
    }

    /**
     * 播放器监听器
     */
    private final KaraokePlayerListener playerListener = new EmptyPlayerListener() {
        @Override
        public void onPaused() {
            if (adapter != null) {
                adapter.refreshScroll(recyclerView, needsFullLayout());
            }
        }

        @Override
        public void onStarted() {
            if (adapter != null) {
                adapter.refreshScroll(recyclerView, needsFullLayout());
            }
        }

        @Override
        public void onMusicChanged(Music music) {
            if (adapter != null) {
                adapter.refreshScroll(recyclerView, needsFullLayout());
            }
        }

        @Override
        public void onMusicRemoved(Music music) {
            if (adapter != null) {
                adapter.refreshScroll(recyclerView, needsFullLayout());
            }
        }

        @Override
        public void onError(PlayDelegate.ErrorCode errorId) {
            if (adapter != null) {
                adapter.refreshScroll(recyclerView, needsFullLayout());
            }
        }
    };
    private EmptyPlaylistListener favoriteListener = new EmptyPlaylistListener() {
        @Override
        public void onListDiff(String listKey, List<Music> oldList, List<Music> newList) {
            // With shuffle set, any list change reloads from the first page; otherwise only the
            // "我喜欢听" list rebinds rows.
            if (preferences.isShuffle()) {
                requestSongs(true);
            } else if (listKey.equals("我喜欢听")) {//喜欢列表的更新
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * 下载观察者
     */
    private MusicCacheListener downloadObserver = new NoOpMusicListener() {
        @Override
        public void onCacheStart(DownloadStateInfo downloadMusic) {
            Log.e("IDownloadMgrObserver", downloadMusic.music.name + " " + downloadMusic.state);
            // Each event is logged, but only a Finished state rebinds the rows.
            if (downloadMusic.state == DownloadState.Finished) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 播放单曲事件名
     */
    public String getPlayEventName() {
        String eventName = "click_MusicListDetail_Music";
        // Same mapping as getPageType: song-list tabs give the MusicListDetail name and album tabs
        // give AlbumDetail.
        switch (this.tabIndex) {
            case VINYL:
            case VIPSONG:
                eventName = "click_MusicListDetail_Music";
                break;
            case FIVEONE:
            case HIRES:
                eventName = "click_AlbumDetail_Music";
                break;
        }
        return eventName;
    }

    /**
     * 全部播放事件名
     */
    public String getPlayAllEventName() {
        String eventName = "click_MusicListDetail_PlayAll";
        // Follows the same tab mapping as getPlayEventName, with PlayAll names.
        switch (this.tabIndex) {
            case VINYL:
            case VIPSONG:
                eventName = "click_MusicListDetail_PlayAll";
                break;
            case FIVEONE:
            case HIRES:
                eventName = "click_AlbumDetail_PlayAll";
                break;
        }
        return eventName;
    }

    @Override
    protected void reportPageOut() {

    }

    @Override
    public void onRetry() {
        // Shows loading, ends the current page-load timing and reloads from the first page, which
        // also resets paging and counts.
        stateLayout.showLoading();
        endPageLoad();
        requestSongs(true);
    }

    @Override
    public void onPageVisible() {
        FragmentHelper.notifyPageVisible(this);
    }

    @Override
    public void onPageHidden() {

    }

    /**
     * Has an effect only when called before onViewCreated, because the search bar and presenter
     * read the value there.
     */
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * 根据来源路径确定当前页面所属的tab
     */
    public void initListType() {
        SourceType sourceType = getSourceType();
        // Titles are tested in order and the first substring match wins; a path containing none of
        // them falls back to VINYL.
        String pageType = sourceType.generatePath(true);
        if (pageType.contains(KwApp.getInstance().getString(R.string.home_vinyl_music_title))) {
            tabIndex = TabIndex.VINYL;
        } else if (pageType.contains(KwApp.getInstance().getString(R.string.home_surround_title))) {
            tabIndex = TabIndex.FIVEONE;
        } else if (pageType.contains(KwApp.getInstance().getString(R.string.home_hires_title))) {
            tabIndex = TabIndex.HIRES;
        } else if (pageType.contains(KwApp.getInstance().getString(R.string.home_songlist_title))) {
            tabIndex = TabIndex.VIPSONG;
        } else {
            tabIndex = TabIndex.VINYL;
        }
    }
}

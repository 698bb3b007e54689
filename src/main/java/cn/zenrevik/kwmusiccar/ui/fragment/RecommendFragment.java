/*
 * Shows recommended song lists in a grid or list, using either lists passed in through the
 * fragment arguments or lists the presenter fetches, and reports page visits and clicks to
 * statistics. onCreate reads the arguments. onViewCreated then builds the adapter, sets up layout
 * and decorations in initViews, wires the click listeners, and creates a LoadStateView whose retry
 * runs loadData. onFirstVisible attaches the presenter and either shows the preloaded lists or
 * requests them, and the presenter answers through onLoading, onSuccess, onError and
 * playMusicList. The adapter is the state shared across view recreation: it is released and
 * rebuilt on each onViewCreated and released again in onDestroy.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import app.ui.GridLayoutManagerFactory;

import presenter.RecommendPresenter;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.DecorationFactory;

import stats.StatisticsReporter;

import tracking.PageTracker;

import app.adapter.RecommendSongListAdapter;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import decoration.SpaceItemDecoration;

import org.json.JSONObject;

import app.activity.AutoFitGridManager;
import app.activity.PlayController;

import app.skin.SkinManager;

import contract.QualityViewHolder;

import account.PlayerManager;

import app.delegate.ModuleFacade;

import navigation.BundleUtils;
import navigation.NavManager;

import baseadapter.BaseListAdapter;

import tracking.ScrollStatistics;

import prefs.PreferenceStore;

import logging.Logger;

/**
 * Implementing QualityViewHolder lets the presenter created in createPresenter report loading,
 * results, errors and playback back to this fragment.
 */
public class RecommendFragment extends BaseMvpFragment<QualityViewHolder, RecommendPresenter> implements QualityViewHolder {

    /**
     * Starts empty, so with no Title argument the title falls back to the default text and the
     * path child becomes only the list-page suffix.
     */
    private String title = "";

    private RecyclerView recyclerView;
    private RecommendSongListAdapter adapter;
    private LoadStateView statusView;

    /**
     * Filled only from the "Recommend_List" argument; when it is non-empty it is shown directly
     * and no request is sent.
     */
    private List<SongListInfo> songList;
    /**
     * Comes from the JSON params under "key_tag"; when set it is used as the page title and
     * selects requestByKey instead of requestAll.
     */
    private String keyTag;

    /**
     * The layouts are chosen at construction, so tablets get the vertical detail layout before any
     * view exists.
     */
    public RecommendFragment() {
        setTopLayoutId(R.layout.fragment_title);
        if (DeviceUtils.isTablet()) {
            setContentLayoutId(R.layout.fragment_recommend_detail_ver);
        } else {
            setContentLayoutId(R.layout.fragment_recommend_detail);
        }
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycle_view);

        // isGridMode is used in both branches below, for parent padding in auto-fit mode and for
        // the layout manager and decoration otherwise.
        boolean isGridMode = DeviceUtils.isGridMode(true, KwApp.getInstance());
        if (ModuleFacade.impl.isAutoFitEnabled()) {
            // The horizontal padding equals the column space, so the outer columns sit as far from
            // the edges as from each other.
            int coverPadding = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            recyclerView.setPadding(coverPadding, recyclerView.getPaddingTop(), coverPadding,
                    recyclerView.getPaddingBottom());
            if (isGridMode) {
                // In grid mode the parent's left and right padding is cleared, leaving only the
                // recycler's own padding at the edges.
                ViewParent parent = recyclerView.getParent();
                if (parent instanceof View) {
                    View parentView = (View) parent;
                    parentView.setPadding(0, parentView.getPaddingTop(), 0, parentView.getPaddingBottom());
                }
            }
            int columnWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int rowContentHeight = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            // The manager reports the item width back, and setItemSize passes it to the
            // adapter as both item size values.
            new AutoFitGridManager(recyclerView, columnWidth,coverPadding, rowContentHeight,
                    itemWidth -> setItemSize(itemWidth));
        } else {
            // Without auto-fit, the factory builds the manager and a decoration is added: x40
            // horizontal spacing in grid mode, a decoration from x21 and x1 in list mode.
            GridLayoutManager layoutManager = GridLayoutManagerFactory.createGridLayoutManager(getActivity(),
                    isGridMode);
            recyclerView.setLayoutManager(layoutManager);
            if (isGridMode) {
                recyclerView.addItemDecoration(new SpaceItemDecoration(
                        KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.x40), 0));
            } else {
                recyclerView.addItemDecoration(DecorationFactory.createDecoration(R.dimen.x21, R.dimen.x1));
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll state change is recorded under this page's tag.
                ScrollStatistics.instance.record(2, "RECOMMEND_FRAGMENT", newState);
            }
        });

        AutoSplitTextView tvTitle = view.findViewById(R.id.text_title);
        if (tvTitle != null) {
            // The title prefers the key tag, then the Title argument, then the fixed default
            // string.
            if (!StringUtils.isEmpty(keyTag)) {
                tvTitle.setText(keyTag);
            } else {
                if (StringUtils.isEmpty(title)) {
                    tvTitle.setText("推荐歌单");
                } else {
                    tvTitle.setText(title);
                }
            }
        }

        // Applies the current night or day colors at once; the adapter already exists here because
        // onViewCreated creates it before calling initViews.
        updateLoginState(SkinManager.getInstance().isNightMode());

        // 报路径
        SourceType sourceType = this.getSourceType();
        if (sourceType != null) {
            sourceType.appendChild("更多");
            sourceType.appendChild(title + "列表页");
        }
    }

    /**
     * Before the adapter exists, the width reported by the grid manager is ignored.
     */
    private void setItemSize(Integer itemWidth) {
        if (adapter != null) {
            adapter.setItemSize(itemWidth, itemWidth);
        }
    }

    /**
     * Serves as the retry action of the LoadStateView and follows the same branch as
     * onFirstVisible.
     */
    private void loadData() {
        if (songList != null && songList.size() > 0) {
            onSuccess(songList);
        } else {
            requestSongLists();
        }
    }

    /**
     * The presenter answers asynchronously through onSuccess or onError.
     */
    private void requestSongLists() {
        if (!TextUtils.isEmpty(keyTag)) {
            presenter.requestByKey(keyTag);
        } else {
            presenter.requestAll();
        }
    }

    /**
     * With no arguments the method returns before getPageLoadReporter is called.
     */
    private void readArguments(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // 未能解析参数时直接从 arguments 读取
        if (!parseParams(savedInstanceState, arguments)) {
            if (arguments.containsKey("Title")) {
                title = (String) BundleUtils.getValue(arguments, "Title");
            }
            if (arguments.containsKey("Recommend_List")) {
                // Unchecked cast, so the bundle value has to be a List of SongListInfo.
                songList = (List<SongListInfo>) BundleUtils.getValue(arguments, "Recommend_List");
            }
        }
        getPageLoadReporter(savedInstanceState);
    }

    @Override
    protected void parseExtraParams(Bundle savedInstanceState, JSONObject data) {
        super.parseExtraParams(savedInstanceState, data);
        // optString gives an empty string for a missing key, which sends requestSongLists to
        // requestAll.
        keyTag = data.optString("key_tag");
    }

    @Override
    protected RecommendPresenter createPresenter() {
        return new RecommendPresenter();
    }

    @Override
    protected void reportPageIn() {
        // The page is always tracked, but the PageIn log and the shared path need a non-empty page
        // name; startTime is set in every case because reportPageOut subtracts it.
        PageTracker.trackPage(getPageType());
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sourceType = this.getSourceType();
            String fullPath = null;
            if (sourceType != null) {
                fullPath = sourceType.generatePath(true);
            }
            // 页面进入
            StatisticsReporter.logPage(PageLogExt.LogType.PageIn, fullPath, getPageType(), "", "", -1, getSchemeKey());
            // 共享服务级别服务
            StatisticsReporter.setCurrentPath(fullPath);
        }
        // 共享开始时间
        startTime = SystemClock.elapsedRealtime();
        // For example, startTime 10000 ms and a page exit at 25000 ms give a logged stay of 15000
        // ms.
        StatisticsReporter.setStartTime(startTime);
    }

    @Override
    public void onLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    @Override
    public void onSuccess(List<SongListInfo> songList) {
        // The state view is hidden even when the adapter is missing, and an empty list keeps the
        // items already shown; the page-load finish is reported in every case.
        if (statusView != null) {
            statusView.hideState();
        }
        if (adapter == null) {
            Logger.d("RecommendFragment", "onSuccess recommendAdapter is null");
        } else {
            if (songList != null && songList.size() > 0) {
                adapter.setSongs(songList);
            }
        }
        finishPageLoadDefault("SONGLIST_RECOMMEND");
    }

    @Override
    public void onError(int errorCode) {
        // Without a state view nothing is shown, not even a toast.
        if (statusView == null) {
            return;
        }
        statusView.hideState();
        // A full-screen state appears only when the adapter exists and is empty: code 3 shows the
        // network error, code 2 the empty state, any other code the server error. A missing
        // adapter or existing items lead to a toast instead.
        if (adapter != null && adapter.getItemCount() <= 0) {
            if (errorCode == 3) {
                statusView.showNetworkError();
            } else if (errorCode == 2) {
                statusView.showEmpty();
            } else {
                statusView.showServerError();
            }
        } else {
            showErrorToast(errorCode);
        }
    }

    @Override
    protected void updateLoginState(boolean isDarkMode) {
        super.updateLoginState(isDarkMode);
        // Despite the method name, this applies the dark or light background and passes the mode
        // on to the adapter, the state view and the UI component.
        int colorForBg = isDarkMode ? R.color.deep_background : R.color.main_background_color;
        ViewUtils.setBackground(SkinManager.getInstance().getColor(colorForBg), getRootView());
        if (adapter != null) {
            adapter.setDarkMode(isDarkMode);
        }
        if (statusView != null) {
            statusView.refreshColors();
        }
        // UI组件
        ModuleFacade.impl.getUiComponent().applyDarkMode(this, isDarkMode);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // The view is attached before any request, so presenter callbacks have a target.
        presenter.attachView(this);
        if (songList != null && songList.size() > 0) {
            onSuccess(songList);
        } else {
            requestSongLists();
        }
    }

    @Override
    public String getPageType() {
        // Used both as page_id in every click event and as the page type in page logs.
        return "MusicListHomeTab";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, before onViewCreated, so title and keyTag are set by the time
        // initViews writes the title.
        readArguments(savedInstanceState);
    }

    @Override
    protected void reportPageOut() {
        // Uses the same page-name guard as reportPageIn; the logged duration is elapsed time since
        // startTime, and the current path is cleared either way.
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sourceType = this.getSourceType();
            String fullPath = null;
            if (sourceType != null) {
                fullPath = sourceType.generatePath(true);
            }
            String pageType = getPageType();
            // 页面退出
            StatisticsReporter.logPage(PageLogExt.LogType.PageOut, fullPath, pageType, "", "",
                    SystemClock.elapsedRealtime() - startTime, getSchemeKey());
        }
        // 共享服务级别服务
        StatisticsReporter.setCurrentPath(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The adapter must exist before super.onViewCreated and initViews, because the auto-fit
        // grid callback and updateLoginState both reach it through setItemSize and
        // adapter.setDarkMode.
        if (adapter != null) {
            adapter.release();
        }
        // Each new view gets a new adapter; any adapter from an earlier view was released just
        // above.
        adapter = new RecommendSongListAdapter(this);
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        adapter.setOnItemClickListener(new RecommendSongListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                final SongListInfo songListInfo = adapter.getItem(position);
                // Each tap builds a fresh path rooted at the page's source type, so earlier taps
                // do not pile up children.
                final SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
                if (songListInfo != null && songListInfo.getName() != null) {
                    sourceType.appendChild(songListInfo.getName());
                }

                // If the tapped list matches the pre-play list, the tap toggles playback: it
                // continues when the player is neither playing nor buffering, logging PLAY, and
                // pauses otherwise, logging PAUSE. It then returns without asking the presenter.
                if (PlayerStateManager.getInstance()
                        .isPrePlayList(songListInfo.getId())) {
                    KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                    if (PlayerManager.getInstance()
                            .getStatus() != PlayProxy.Status.PLAYING
                            && PlayerManager.getInstance()
                            .getStatus() != PlayProxy.Status.BUFFERING) {
                        PlayController.getInstance().continuePlay(1,
                                ContinuePlayFrom.RECOMMEND_FRG);
                        // 当前未在播放，点击快捷播放按钮
                        sourceType.appendChild("快捷播放按钮");
                        Map<String, String> extras = new HashMap<>();
                        extras.put("EVENT_NAME", "click_HeadListHome_Play");
                        extras.put("page_id", RecommendFragment.this.getPageType());
                        extras.put("elem_id", String.valueOf(songListInfo.getId()));
                        extras.put("elem_name", SourceType.makeNoEmptyStr(songListInfo.getName()));
                        extras.put("list_class", songListInfo.getListClass());
                        StatisticsReporter.logEvent(sourceType.generatePath(true),
                                "PLAY", extras);
                    } else {
                        // pause
                        PlayerManager.getInstance().pause();
                        // 当前正在播放，点击后暂停
                        sourceType.appendChild("快捷播放按钮");
                        Map<String, String> extras = new HashMap<>();
                        extras.put("EVENT_NAME", "click_HeadListHome_Play");
                        extras.put("page_id", RecommendFragment.this.getPageType());
                        extras.put("elem_id", String.valueOf(songListInfo.getId()));
                        extras.put("elem_name", SourceType.makeNoEmptyStr(songListInfo.getName()));
                        extras.put("list_class", songListInfo.getListClass());
                        StatisticsReporter.logEvent(sourceType.generatePath(true),
                                "PAUSE", extras);
                    }
                    return;
                }
                // Any other list is logged as PLAY and handed to the presenter from index 0; the
                // presenter later calls playMusicList with the songs.
                sourceType.appendChild("快捷播放按钮");
                Map<String, String> extras = new HashMap<>();
                extras.put("EVENT_NAME", "click_HeadListHome_Play");
                extras.put("page_id", RecommendFragment.this.getPageType());
                extras.put("elem_id", String.valueOf(songListInfo.getId()));
                extras.put("elem_name", SourceType.makeNoEmptyStr(songListInfo.getName()));
                extras.put("list_class", songListInfo.getListClass());
                StatisticsReporter.logEvent(sourceType.generatePath(true),
                        "PLAY", extras);
                presenter.playSongList(songListInfo, 0, sourceType);

            }
        });

        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // Only SongListInfo items react. Navigation to the detail page needs a non-null
                // name, while the OPEN_PAGE event is logged either way.
                if (adapter.getItem(position) instanceof SongListInfo) {
                    SongListInfo songListInfo = (SongListInfo) adapter.getItem(position);
                    SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
                    if (songListInfo != null && songListInfo.getName() != null) {
                        sourceType.appendChild(songListInfo.getName());
                        NavManager.navigateToFragmentWithArgs(SongListDetailFragment.class,
                                BundleUtils.newBuilder()
                                        .put("songlist", songListInfo)
                                        .setTitle(songListInfo.getName())
                                        .setSourceType(sourceType)
                                        .build());
                    } else {
                        Logger.w("RecommendFragment", StringUtils.format(" onItemClick item:%s ", songListInfo));
                    }

                    Map<String, String> extras = new HashMap<>();
                    extras.put("EVENT_NAME", "click_HeadListHome_HeadList");
                    extras.put("page_id", RecommendFragment.this.getPageType());
                    extras.put("elem_id", String.valueOf(songListInfo.getId()));
                    extras.put("elem_name", SourceType.makeNoEmptyStr(songListInfo.getName()));
                    extras.put("list_class", songListInfo.getListClass());
                    StatisticsReporter.logEvent(sourceType.generatePath(true), "OPEN_PAGE", extras);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // Base-class hook, called once the adapter is set.
        onRecyclerViewCreated(recyclerView);

        // The state view's retry reruns loadData, which shows preloaded lists or requests them
        // again.
        statusView = new LoadStateView(view, this::loadData);

        // The view helper and its source type are set up only on non-tablet devices.
        if (!DeviceUtils.isTablet()) {
            initViewHelper(view);
            getViewHelper().setSourceType(this.getSourceType());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // The adapter outlives the view. The last one is released when the fragment itself is
            // destroyed.
            adapter.release();
        }
    }

    @Override
    public void playMusicList(List<Music> musicList, BaseQukuItem baseQukuItem) {
        // Replaces the playlist and starts at index 0, then stores the item's id as a string under
        // key_pre_play_list_from in the appconfig preferences.
        PlayController.getInstance().replacePlaylistAndPlay(musicList, 0);
        PreferenceStore.put("appconfig", "key_pre_play_list_from",
                baseQukuItem.getId() + "", true);
    }
}

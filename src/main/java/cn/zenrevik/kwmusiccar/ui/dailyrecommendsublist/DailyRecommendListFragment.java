/*
 * Shows the daily recommended songs for one category in a paged RecyclerView, with a limit-free
 * promotion banner above it. onViewCreated builds the adapter, list, refresh layout and load-state
 * view, and registers four event-bus listeners that redraw the rows on player, download,
 * collection and playlist changes; onDestroyView unregisters the same instances. The first request
 * goes to the presenter from onFirstVisible. The presenter answers through showDailyRecommend on
 * success or onLoadStateChanged on failure, and page tracks the last requested page. Tapping a row
 * plays the whole list from that row and reports the play.
 */
package cn.zenrevik.kwmusiccar.ui.dailyrecommendsublist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import account.LyricManager;

import app.quarania.QuaraNiaInfo;
import app.player.CollectListener;
import app.player.KaraokePlayerListener;
import app.player.MusicCacheListener;
import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyPlaylistListener;
import app.skin.SkinManager;
import app.ui.adapter.DailyMusicAdapter;

import stats.StatisticsReporter;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.mod.limitfreeplay.LimitFreePlayConfig;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;
import guide.GuideReporter;

import app.activity.MusicUtils;
import app.activity.NoOpMusicListener;
import app.activity.PlayController;

import java.util.ArrayList;
import java.util.List;

import decoration.SpaceItemDecoration;
import tracking.ScrollStatistics;

import event.EventBus;
import event.EventKeys;

import refresh.RefreshLayout2;
import refresh.RefreshListener;

import download.DownloadStateInfo;

import prefs.PreferenceStore;

import limitfree.LimitFreeManager;

import page.FragmentHelper;
import page.PageCallback;

/**
 * 日推歌曲板块
 * 子界面
 */
@SuppressWarnings("all")
public class DailyRecommendListFragment extends BaseMvpFragment<DailyRecommendView, DailyRecommendListPresenter> implements DailyRecommendView, LoadStateView.OnRetryListener, BaseListAdapter.OnItemClickListener, RefreshListener, PageCallback {
    /**
     * Log tag used by this fragment's info and error messages.
     */
    private static final String TAG3 = DailyRecommendListFragment.class.getSimpleName();

    private DailyMusicAdapter adapter;
    private RecyclerView recyclerView;
    private CommonScrollBar scrollBar;
    private RefreshLayout2 refreshLayout;
    private LoadStateView stateHelper;
    /**
     * Stays null until the first successful response; whether it holds items decides between a
     * page rollback and an error view on failure.
     */
    private List<Music> musics;

    /**
     * Index of the last requested page: starts at 0, goes up in onLoadMore, goes down on a failure
     * once items exist, and is reset to 0 by onRetry.
     */
    private int page = 0;
    /**
     * Sent with every presenter request; stays 0 when the no-argument constructor is used.
     */
    private int category;
    /**
     * Read from the "key_auto_play" argument in onCreate; when true, onFirstLoad plays the first
     * row.
     */
    private boolean autoPlay = false;

    /**
     * Replaced by every successful response; null sends row taps down the plain playlist-replace
     * path in onPlayerEvent.
     */
    private QuaraNiaInfo musicListInfo;

    private RelativeLayout limitLayout;
    private TextView guideText;
    private ImageView limitImage;

    private final CollectListener collectListener = new CollectListener() {
        @Override
        public void onCollectAdded(@Nullable String listName) {

        }

        @Override
        public void onCollectRemoved(String listName) {
            // Only a removal re-evaluates the banner; additions and single-song collects do
            // nothing here.
            showLimitFreeBanner();
        }

        @Override
        public void onCollectMusic(Music music) {

        }
    };

    private EmptyPlaylistListener listItemListener = new EmptyPlaylistListener() {
        @Override
        public void onListDiff(String name, List<Music> oldList, List<Music> newList) {
            // Only changes to the list named "我喜欢听" redraw the rows, presumably so the like
            // markers stay current; other playlists are ignored.
            if (name.equals("我喜欢听")) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each of these four playback events redraws every row so the current-song and play-state
     * markers stay in step with the player.
     */
    private final KaraokePlayerListener playerEventListener = new EmptyPlayerListener() {

        @Override
        public void onMusicLoaded(Music music) {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPaused() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onStarted() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onMusicRemoved(Music music) {
            adapter.notifyDataSetChanged();
        }
    };

    private MusicCacheListener downloadListener = new NoOpMusicListener() {

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void onCacheStart(DownloadStateInfo downloadStateInfo) {
            Logger.info(TAG3, StringUtils.format(" IDownloadObserver_OnStateChanged music:%s downloadState:%s",
                    (downloadStateInfo != null && downloadStateInfo.music != null) ? downloadStateInfo.music.name : "",
                    (downloadStateInfo != null) ? downloadStateInfo.state : ""));
            // Only a finished download redraws the rows; every other state is only logged, and
            // null info logs empty strings.
            if (downloadStateInfo != null && downloadStateInfo.state == DownloadState.Finished) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Used when no category is given, so requests use category 0.
     */
    public DailyRecommendListFragment() {
        super();
        setContentLayoutId(R.layout.fragment_daily_recommend_detail);
    }

    public DailyRecommendListFragment(int category) {
        super();
        this.category = category;
        setContentLayoutId(R.layout.fragment_daily_recommend_detail);
    }

    /**
     * Links the scroll bar and makes this fragment the receiver of onRefresh and onLoadMore.
     */
    private void initRefreshLayout() {
        refreshLayout.setScrollBar(scrollBar);
        refreshLayout.setRefreshListener(this);
    }

    private void initAdapter() {
        adapter = new DailyMusicAdapter();
        adapter.setOnItemClickListener(this);
    }

    private void showLimitFreeBanner() {
        // When the feature is off the banner is hidden; when it is on but no "gxh_mc" config
        // exists, the method returns and leaves visibility as it was.
        if (LimitFreeManager.isEnabled()) {
            LimitFreePlayConfig freeConfig = LimitFreeManager.getConfig("gxh_mc");
            if (freeConfig == null) return;
            final String payUrl = freeConfig.getPayUrl();
            ViewUtils.setVisibility(View.VISIBLE, limitLayout);
            String promptBar = freeConfig.getPromptBar();
            // An empty prompt falls back to the R.string.limit_desc text.
            if (TextUtils.isEmpty(promptBar)) {
                ViewUtils.setTextResource(R.string.limit_desc, DailyRecommendListFragment.this.guideText);
            } else {
                ViewUtils.setText(promptBar, DailyRecommendListFragment.this.guideText);
            }
            // Each call replaces the click listener, so a tap always opens the pay page address
            // from the latest config.
            limitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChargeUtils.openPayPage(MainActivity.getActiveInstance(), payUrl, "xianmian_dailyrecommend", false);
                    if (DailyRecommendListFragment.this.guideText != null) {
                        // The click is reported with whatever text the banner shows at that
                        // moment.
                        GuideReporter.instance.reportClick(DailyRecommendListFragment.this.guideText.getText().toString());
                    }
                }
            });
        } else {
            ViewUtils.setVisibility(View.GONE, limitLayout);
        }
    }

    //----------------------------------------------------回调--------------------------------------------------------------------------------------------------

    @Override
    public void onLoadMore() {
        // Pre-increment requests the next page. For example, after page 0 this asks for 1.
        // onLoadStateChanged undoes it.
        presenter.loadDailyRecommend(++page, category);
    }

    /**
     * Left empty: a pull to refresh sends no request.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadStateChanged(int errorCode) {

        // Null until onViewCreated has run, so a failure that arrives earlier is ignored.
        if (stateHelper == null) {
            return;
        }
        // Any state view is hidden first. If items already exist, the failure only rolls back the
        // page: a load-more that asked for page 2 fails, page returns to 1, the list stays, and
        // the next load-more asks for 2 again.
        stateHelper.hideState();

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        //之前已有数据时
        if (musics != null && musics.size() != 0) {
            //页码要回退
            page--;

        } else {
            // Reached only when nothing has loaded yet: code 3 shows the empty view, 2 the network
            // error, and any other code the server error.
            if (errorCode == 3) {
                stateHelper.showEmpty();

            } else if (errorCode == 2) {
                stateHelper.showNetworkError();

            } else {
                stateHelper.showServerError();
            }
        }
    }

    @Override
    public void updateLoginState(boolean isLogin) {
        if (stateHelper != null) {
            stateHelper.refreshColors();
        }
        if (adapter != null) {
            adapter.setDeepTheme(isLogin);
            adapter.notifyDataSetChanged();
        }
        if (isLogin) {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_common_cl_white_alpha_80), guideText);
            ViewUtils.setImageResource(R.drawable.limit_open_icon_night, limitImage);
            ViewUtils.setBackgroundResource(R.drawable.limit_daily_bg_night, limitLayout);
        } else {
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.limit_daily_text), guideText);
            ViewUtils.setImageResource(R.drawable.limit_open_icon_light, limitImage);
            ViewUtils.setBackgroundResource(R.drawable.limit_daily_bg, limitLayout);
        }
    }

    @Override
    public void onFirstLoad() {
        // Plays row 0 through onItemClick; with an empty list the bounds check in onPlayerEvent
        // makes this do nothing.
        if (autoPlay) {
            onItemClick(adapter, 0);
        }
    }

    @Override
    public void onPageShow() {
        FragmentHelper.show(this);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // Attaches the view before the request so the presenter's reply has a view to reach; the
        // request uses the current page, which is 0 on first display.
        presenter.attachView(this);
        presenter.loadDailyRecommend(page, category);
        if (guideText != null) {
            // The exposure report uses the banner text, either the default or the configured
            // prompt.
            GuideReporter.instance.reportExpose(guideText.getText().toString());
        }
    }

    //----------------------------------------------------覆写--------------------------------------------------------------------------------------------------

    @Override
    public void showLoading() {
        // Does nothing before onViewCreated creates the state view.
        if (stateHelper != null) {
            stateHelper.showLoading();
        }
    }

    @Override
    protected RecyclerView initRecyclerView(View rootView, int recyclerViewRes) {
        RecyclerView recyclerView = rootView.findViewById(recyclerViewRes);
        recyclerView.setLayoutManager(new KwLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(5, 0));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change is reported under "DAILYRECOMMEND".
                ScrollStatistics.instance.reportScroll(2, "DAILYRECOMMEND", newState);
            }
        });
        onRecyclerViewCreated(recyclerView);
        return recyclerView;
    }

    @Override
    public void onRetry() {
        // A retry starts again from page 0 instead of repeating the failed page.
        page = 0;
        presenter.loadDailyRecommend(page, category);
    }

    /**
     * 从指定位置开始播放整个列表
     *
     * @param position 位置
     */
    @Override
    public void onPlayerEvent(int position) {
        DailyMusicAdapter adapter = this.adapter;
        if (adapter != null) {
            // Taps outside the current item range, including any tap on an empty list, do nothing.
            if (position >= 0 && position < adapter.getItemCount()) {
                // Without list info, the playlist is replaced directly and the stored
                // "key_pre_play_list_from" value is cleared to an empty string; with list info,
                // playback starts through LyricManager, which is given that info.
                if (musicListInfo == null) {
                    Logger.error(TAG3, "onMusicListPlay quaraNiaMusicsInfo is null");
                    PlayController.getInstance().replacePlaylistAndPlay(adapter.getItems(), position);
                    PreferenceStore.putString("appconfig", "key_pre_play_list_from", "", true);
                } else {
                    LyricManager.getInstance().playQuaraNiaList(musicListInfo, adapter.getItems(), position);
                }
                // Redraws every row so the newly playing row shows its marker.
                this.adapter.notifyDataSetChanged();
                Music musicAt = adapter.getItem(position);
                // The statistics path is built from this fragment's source type plus the song
                // name; songs without a name are not reported.
                if (musicAt != null && !TextUtils.isEmpty(musicAt.name)) {
                    SourceType originPlay = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(musicAt.name);
                    String path = originPlay.generatePath(true);
                    StatisticsReporter.report(path, "PLAY");
                }
            }
        }
    }

    @Override
    protected DailyRecommendListPresenter createPresenter() {
        return new DailyRecommendListPresenter();
    }

    @Override
    public void showDailyRecommend(QuaraNiaInfo musicListInfo, List<Music> aimMusics) {
        if (stateHelper != null) {
            // A success hides any loading or error view left by an earlier attempt.
            stateHelper.hideState();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        // musics gathers every page received. onLoadStateChanged uses it to choose between rolling back
        // and showing an error state.
        if (musics == null) {
            musics = new ArrayList<>();
        }
        this.musicListInfo = musicListInfo;
        // Tags each new song with this fragment's source path before storing it, so later plays
        // carry their origin.
        MusicUtils.setListSourceTypePath(aimMusics, getSourceType(), true);
        musics.addAll(aimMusics);
        // The adapter is given only this response's songs, while musics keeps every page received.
        adapter.setItems(aimMusics);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Arguments are read in onCreate, before onViewCreated and the first display, so
            // autoPlay is set by the time onFirstLoad can run.
            autoPlay = arguments.getBoolean("key_auto_play");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when the view was never built, so release runs only on a layout that exists.
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        // Unregisters the same listener instances registered in onViewCreated; they are fields, so
        // each register has a matching unregister.
        EventBus.getInstance().unregister(EventKeys.COLLECT, collectListener);
        EventBus.getInstance().unregister(EventKeys.PLAYER, playerEventListener);
        EventBus.getInstance().unregister(EventKeys.DOWNLOAD, downloadListener);
        EventBus.getInstance().unregister(EventKeys.MUSIC_LIST, listItemListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before setAdapter below and before the listeners that call
        // notifyDataSetChanged are registered.
        initAdapter();
        recyclerView = initRecyclerView(view, R.id.rv_content);
        limitLayout = view.findViewById(R.id.ll_limit);
        limitImage = view.findViewById(R.id.limit_img_open_vip);
        guideText = view.findViewById(R.id.text_daily_guide);
        recyclerView.setAdapter(adapter);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        initRefreshLayout();
        // The state view shows loading until the presenter answers through showDailyRecommend or
        // onLoadStateChanged.
        stateHelper = new LoadStateView(view, this);
        stateHelper.showLoading();
        // Runs after the banner views are looked up, because it writes to limitLayout and
        // guideText.
        showLimitFreeBanner();
        EventBus.getInstance().register(EventKeys.COLLECT, collectListener);
        EventBus.getInstance().register(EventKeys.PLAYER, playerEventListener);
        EventBus.getInstance().register(EventKeys.DOWNLOAD, downloadListener);
        EventBus.getInstance().register(EventKeys.MUSIC_LIST, listItemListener);
        // Applies the current skin right away, since the skin setting can change before this view
        // exists.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    //----------------------------------------------------回调--------------------------------------------------------------------------------------------------

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onItemClick(BaseListAdapter listAdapter, int position) {
        // Called by the adapter; a null adapter argument is ignored, and onPlayerEvent checks the
        // position against the item range.
        if (listAdapter != null) {
            onPlayerEvent(position);
        }
    }
}

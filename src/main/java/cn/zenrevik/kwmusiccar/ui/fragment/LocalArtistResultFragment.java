/*
 * Shows a paged grid of local artists for the list type read from the fragment arguments and opens
 * a detail page for the tapped artist. The presenter answers each loadData request through
 * onArtistsLoaded or onLoadFailed, which add results to artistList and drive the refresh layout
 * and the state view. The first load runs on first visibility, after the view is attached to the
 * presenter. Pull-to-refresh, load-more, retry and the bus listeners all go through loadData.
 * Listeners registered in onViewCreated are removed in onDestroyView.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import app.activity.AutoFitGridManager;
import app.activity.MusicUtils;
import app.adapter.SearchArtistAdapter;
import app.delegate.ModuleFacade;
import app.player.QukuItemListener;
import app.player.ScanListener;
import app.player.event.EmptyPlaylistListener;
import screen.SubscriberRegistry;
import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;

import presenters.ArtistSearchPresenter;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import appevent.AppEventKeys;

import baseadapter.BaseListAdapter;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import app.listener.BaseListener;
import event.EventBus;
import event.EventKeys;

import navigation.BundleUtils;
import navigation.NavManager;

import refresh.RefreshListener;

import java.util.ArrayList;
import java.util.List;

import mvp.ArtistSearchView;
import page.FragmentHelper;
import page.PageCallback;

public class LocalArtistResultFragment extends BaseMvpFragment<ArtistSearchView, ArtistSearchPresenter>
        implements ArtistSearchView, LoadStateView.OnRetryListener, PageCallback, EventSubscriber {

    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private RecyclerView recyclerView;
    private SearchArtistAdapter adapter;
    private LoadStateView statusLayout;
    private String keyword;
    /**
     * Holds the results gathered across pages; it is cleared only when a refresh result arrives,
     * so load-more pages append to it.
     */
    private List<ArtistInfo> artistList = new ArrayList<>();
    /**
     * Index of the next page to request: reset to 0 on refresh and advanced after each result that
     * leaves more to fetch.
     */
    private int page = 0;
    /**
     * Stays -1 when no argument is given; it selects what the presenter loads, where a click
     * navigates and which list events trigger a reload.
     */
    private int listType = -1;
    private int pageSize = 30;
    /**
     * Remembers whether the pending request was a refresh, so onArtistsLoaded knows whether to
     * clear the old results first.
     */
    private boolean refreshing;
    // 非窄屏时的列数
    private static final int GRID_COLUMN_COUNT_BIG_DISPLAY = 4;

    // 窄屏时的列数
    private static final int GRID_COLUMN_COUNT_NARROW = 3;

    public LocalArtistResultFragment() {
        setContentLayoutId(R.layout.local_only_recycleview);
    }

    private void initRefreshLayout() {
        refreshLayout.setup();
        refreshLayout.attachScrollBar(scrollBar);
        // Refresh restarts from page 0; load-more asks for the current page, which onArtistsLoaded
        // has already advanced.
        refreshLayout.setRefreshListener(new RefreshListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }

            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
    }

    private int getGridColumnCount(boolean narrow){
        if(narrow){
            return GRID_COLUMN_COUNT_NARROW;
        }
        return GRID_COLUMN_COUNT_BIG_DISPLAY;
    }

    private void initViews(View view) {
        statusLayout = new LoadStateView(view, this);
        // The loading state stays until the presenter answers with results or a failure.
        statusLayout.showLoading();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports scroll state changes to the statistics under a fixed tag, then passes
                // the state on to visibleListener when one is set.
                ScrollStatistics.instance.onScrollStateChanged(2, "ARTIST_LIST", newState);
                if (LocalArtistResultFragment.this.visibleListener != null) {
                    LocalArtistResultFragment.this.visibleListener.onVisible(newState);
                }
            }
        });

        //配置LayoutManager
        adapter = new SearchArtistAdapter(this);
        // In auto-fit mode, AutoFitGridManager works out the columns from the minimum cover width
        // and spacing and reports the cover size to updateColumns. Otherwise a fixed count of 3
        // (narrow screen) or 4 columns is used.
        if (ModuleFacade.impl.isAutoFitGrid()) {
            final int paddingRight = (int) getResources()
                    .getDimension(R.dimen.auto_fit_grid_recycler_local_padding_right);
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    paddingRight, recyclerView.getPaddingBottom());
            final int minCoverWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            final int horizontalSpace = (int) getResources()
                    .getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            final int verticalSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            new AutoFitGridManager(recyclerView, minCoverWidth, horizontalSpace, verticalSpace,
                    coverSize -> updateColumns(coverSize));
        } else {
            boolean narrow = DeviceUtils.isNarrowScreen();
            int columnCount = getGridColumnCount(narrow);
            // Sizes the covers before the layout manager is set; when the view has no width yet,
            // updateItemSize falls back to the screen width.
            updateItemSize(columnCount, narrow);
            KwGridLayoutManager gridLayoutManager = new KwGridLayoutManager(getContext(),
                    columnCount, 1, false);
            final GridSpacingDecoration decoration = new GridSpacingDecoration(columnCount,
                    (int) getResources().getDimension(R.dimen.x10), true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(adapter);
        onRecyclerViewCreated(recyclerView);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter listAdapter, int position) {
                // Only ArtistInfo items react to a click.
                if (listAdapter.getItem(position) instanceof ArtistInfo) {
                    ArtistInfo artistInfo = (ArtistInfo) listAdapter.getItem(position);
                    String name = SourceType.makeNoEmptyStr(artistInfo.getName());
                    Bundle args = BaseKuwoFragment.createArguments(name,
                            SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(name));
                    args.putSerializable("artistInfo", artistInfo);
                    // For list type 16, ArtistMusicFragment opens with the artist attached. Any
                    // other type opens LocalMusicListFragment with the list type, the clicked
                    // position and the artist name as pageName.
                    if (listType == 16) {
                        NavManager.navigateToFragmentWithArgs(ArtistMusicFragment.class, args);
                    } else {
                        pageName = SourceType.makeNoEmptyStr(artistInfo.getName());
                        Bundle b = BundleUtils.newBuilder().setTitle(pageName)
                                .setSourceType(SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageName))
                                .put("type", listType).put("pos", position)
                                .put("title", pageName).put("clearMusicTag", Boolean.TRUE).build();
                        NavManager.navigateToFragmentWithArgs(LocalMusicListFragment.class, b);
                    }
                }
            }
        });
        initRefreshLayout();
    }

    private void updateColumns(Integer columnWidth) {
        // The single width is used for both sides, so auto-fit covers are square.
        adapter.setCoverSize(columnWidth, columnWidth);
    }

    private void loadData(boolean isRefresh) {
        // A refresh rewinds page to 0; a load-more keeps page as it is.
        refreshing = isRefresh;
        if (refreshing) {
            page = 0;
        }
        presenter.loadLocalArtists(listType, keyword, page, pageSize);
    }

    /**
     * Receives the whole accumulated list, not just the latest page; an empty list shows the empty
     * state instead of the grid.
     */
    private void showArtists(List<ArtistInfo> artistInfoList) {
        if (adapter != null) {
            adapter.setArtists(artistInfoList);
        }
        if (artistInfoList.size() <= 0) {
            statusLayout.showEmpty();
        } else {
            statusLayout.hideState();
        }
    }

    /**
     * 按列数计算封面尺寸
     */
    private void updateItemSize(int columnCount, boolean narrow) {
        // On narrow screens the adapter keeps its default cover size.
        if (narrow) {
            return;
        }
        if (adapter == null) {
            return;
        }

        final RecyclerView recyclerView = getRecyclerView();
        final int maxWidth;
        // Uses the laid-out width when known, or else the screen width minus the x51 dimension.
        if (recyclerView != null && recyclerView.getWidth() != 0) {
            maxWidth = recyclerView.getWidth();
        } else {
            maxWidth = DisplayUtils.getScreenWidth() - getResources()
                    .getDimensionPixelSize(R.dimen.x51);
        }
        final float itemWidth = getResources().getDimensionPixelOffset(R.dimen.search_result_artist_w);
        final float itemHeight = getResources().getDimensionPixelOffset(R.dimen.search_result_artist_h);
        int[] coverSize = GridLayoutCalculator.calculate(new GridSizeProvider() {
            @Override
            public int getSpacing() {
                return getResources().getDimensionPixelSize(R.dimen.x24);
            }

            @Override
            public int getItemWidth() {
                return (int) itemWidth;
            }

            @Override
            public int getMaxWidth() {
                return maxWidth;
            }

            @Override
            public float getAspectRatio() {
                // Guards against dividing by zero; for example, a width of 200 and a height of 250
                // give 0.8, while a zero in either gives 1.
                if (0f != itemHeight && 0f != itemWidth) {
                    return itemWidth / itemHeight;
                }
                return 1f;
            }

            @Override
            public int getColumnCount() {
                return columnCount;
            }
        });
        // The two values worked out from spacing, item width, available width, ratio and column
        // count become the adapter's cover size.
        adapter.setCoverSize(coverSize[0], coverSize[1]);
    }

    @Override
    protected ArtistSearchPresenter createPresenter() {
        return new ArtistSearchPresenter();
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            // Read once at creation; without arguments the type stays -1.
            listType = arg.getInt("key_musiclist_type", -1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listType == 16) {
            // List type 16 starts a throttled cloud sync before the views are built.
            MusicUtils.syncCloudThrottled();
        }
        initViews(view);
        // The three bus listeners and the registry entry are undone in onDestroyView; an entry
        // added here without its removal there would stay registered after the view is gone.
        EventBus.getInstance().register(AppEventKeys.EVENT_PLAYER_PLAY_NEW_MUSIC, musicChangeListener);
        EventBus.getInstance().register(EventKeys.EVENT_MUSICLIST_DATASET_CHANGED, dataChangeListener);
        EventBus.getInstance().register(AppEventKeys.EVENT_SCAN_LOCAL_MUSIC_FINISH, scanListener);
        SubscriberRegistry.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        EventBus.getInstance().unregister(AppEventKeys.EVENT_PLAYER_PLAY_NEW_MUSIC, musicChangeListener);
        EventBus.getInstance().unregister(EventKeys.EVENT_MUSICLIST_DATASET_CHANGED, dataChangeListener);
        EventBus.getInstance().unregister(AppEventKeys.EVENT_SCAN_LOCAL_MUSIC_FINISH, scanListener);
        SubscriberRegistry.unregister(this);
    }

    @Override
    public void onSkinChanged() {
    }

    @Override
    public void onArtistsLoaded(KwList<ArtistInfo> result) {
        // Both indicators are ended because the same callback serves refresh and load-more.
        refreshLayout.finishLoadMore(true);
        refreshLayout.finishRefresh(true);
        statusLayout.hideState();
        List<ArtistInfo> newData = result.getList();
        // A refresh result replaces the old list, while a load-more result is appended.
        if (refreshing) {
            artistList.clear();
        }
        artistList.addAll(newData);
        // Paging ends when the accumulated count reaches or passes the total. With total 95 and
        // pageSize 30, pages 0 to 3 give 30, 60, 90 and 95, and the fourth result stops it.
        if (artistList.size() >= result.getTotal()) {
            refreshLayout.setHasMore(false);
        } else {
            // The page moves on only while items remain, so the next load-more asks for the
            // following page.
            page = page + 1;
            refreshLayout.setHasMore(true);
        }
        showArtists(artistList);
    }

    @Override
    public void onLoadFailed(int errorCode) {
        // Page 0 means the first page failed, so a full-page state is shown: code 2 shows a
        // network error, code 3 clears the list and shows the empty state, and any other code
        // shows a server error. Later pages keep the loaded list and only end the load-more with a
        // toast.
        if (page == 0) {
            refreshLayout.finishRefresh(false);
            if (errorCode == 2) {
                statusLayout.showNetworkError();
            } else if (errorCode == 3) {
                artistList.clear();
                showArtists(artistList);
            } else {
                statusLayout.showServerError();
            }
        } else {
            refreshLayout.finishLoadMore(false);
            showErrorToast(errorCode);
        }
    }

    @Override
    public void onCallback() {
        FragmentHelper.handleCallback(this);
    }

    @Override
    public void onRetry() {
        // Shows loading again and reloads from page 0.
        statusLayout.showLoading();
        loadData(true);
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        // Both are null-checked because this can run before initViews has created them.
        if (statusLayout != null) {
            statusLayout.refreshColors();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // The view is attached before the first load so that the presenter can deliver its result.
        presenter.attachView(this);
        loadData(true);
    }

    private BaseListener musicChangeListener = new QukuItemListener() {
        @Override
        public void onQukuItemPlay(BaseQukuItem item, boolean isNewMusic) {
            // Playing any new item reloads the list from page 0.
            loadData(true);
        }
    };

    /**
     * 本地音乐数据变更处理
     */
    private final EmptyPlaylistListener dataChangeListener = new EmptyPlaylistListener() {
        @Override
        public void onListDiff(String listName, List<Music> addArray, List<Music> removeArray) {
            // Type 16 reloads only for one fixed list name and type 12 only for "download.finish".
            // Type 19 reloads only when both the added and removed lists are null. Other types
            // ignore the event.
            switch (listType) {
                case 16:
                    if (listName.equals("\u6211\u559c\u6b22\u542c")) {
                        loadData(true);
                    }
                    break;
                case 12:
                    if (listName.equals("download.finish")) {
                        loadData(true);
                    }
                    break;
                case 19:
                    if (addArray == null && removeArray == null) {
                        loadData(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 本地音乐扫描结束处理
     */
    private final ScanListener scanListener = new ScanListener() {

        @Override
        public void onScanFinished() {
            // A finished scan reloads the list from page 0.
            loadData(true);
        }
    };

    @Override
    public String getPageType() {
        return "LocalArtistTab";
    }
}

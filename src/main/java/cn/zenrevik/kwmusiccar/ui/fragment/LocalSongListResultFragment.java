/*
 * Shows a grid of song lists loaded page by page through LocalSongListPresenter, for either a
 * keyword search or list type 16. onCreate reads the type and keyword from the arguments and
 * subscribes to QUKU_ITEM_CHANGED. onViewCreated builds the grid, adapter and refresh layout, and
 * onFirstVisible attaches the presenter and requests page 0. Results come back through
 * onSongListLoaded or updateStatusView; both the loaded pages and the item-change events edit
 * songList, and updateListState pushes it to the adapter and picks the empty or content state.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;
import screen.SubscriberRegistry;

import presenter.LocalSongListPresenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AlbumAdapter3;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.BaseQukuItemList;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import app.activity.AutoFitGridManager;
import app.activity.MusicUtils;
import app.activity.ToastUtil;

import app.delegate.ModuleFacade;

import app.listener.BaseListener;
import event.EventBus;

import app.player.QukuItemListener;

import observer.ObserverIds;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import navigation.BundleUtils;
import navigation.NavManager;

import refresh.RefreshListener;

import page.FragmentHelper;
import page.LocalSongListView;
import page.PageCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalSongListResultFragment extends BaseMvpFragment<LocalSongListView, LocalSongListPresenter>
        implements LocalSongListView, LoadStateView.OnRetryListener, PageCallback, EventSubscriber {
    private RecyclerView recyclerView;
    private LoadStateView stateView;
    private AlbumAdapter3 adapter;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    /**
     * Holds every page loaded so far. Only loadData(true) clears it, and the adapter receives it
     * in updateListState.
     */
    private List<SongListInfo> songList = new ArrayList<>();
    /**
     * Stays -1 when no argument is given. The value 16 turns on item-change handling and the cloud
     * sync in onViewCreated, and -1 selects the "SEARCH_SONGLIST" page-load label.
     */
    private int listType = -1;
    /**
     * Index of the next page to request. Only onSongListLoaded advances it, and updateStatusView
     * reads it to tell a first-page failure from a load-more failure.
     */
    private int page = 0;
    private int pageSize = 30;
    private String keyword;

    /**
     * Kept in a field so that onDestroy removes the same instance that onCreate registered.
     */
    private BaseListener eventListener = (QukuItemListener) this::onFavoriteChanged;

    public LocalSongListResultFragment() {
        setContentLayoutId(R.layout.local_only_recycleview);
    }

    /**
     * Builds the state view (starting in loading), the grid, the adapter, the scroll and click
     * listeners, and the refresh callbacks. onViewCreated runs it before
     * SubscriberRegistry.register.
     */
    private void initViews(View view) {
        stateView = new LoadStateView(view, this);
        stateView.showLoading();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle);
        adapter = new AlbumAdapter3(this);
        // With auto-fit, AutoFitGridManager picks the columns and reports the cell width to
        // setItemSize. Otherwise the span is fixed at 3 on 4K and 4 elsewhere, with x9 spacing.
        if (ModuleFacade.impl.useAutoFitGrid()) {
            int rightPadding = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_local_padding_right);
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), rightPadding, recyclerView.getPaddingBottom());
            int cellWidth = (int) getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int leftAndRightPadding = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            int topAndBottomPadding = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            new AutoFitGridManager(recyclerView, cellWidth, leftAndRightPadding, topAndBottomPadding, itemWidth -> setItemSize(itemWidth));
        } else {
            boolean is4K = DeviceUtils.is4K();
            int spanCount = getSpanCount(is4K);
            // Runs before the layout manager is set; if the list has no width yet,
            // calculateItemSize falls back to the screen width.
            calculateItemSize(spanCount, is4K);
            KwGridLayoutManager gridLayoutManager = new KwGridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
            // RecyclerView 添加分隔线
            GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(spanCount, (int) getResources().getDimension(R.dimen.x9), true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(gridSpacingDecoration);
        }
        onRecyclerViewCreated(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // visibleListener is inherited; it gets each scroll-state change before the scroll
                // is reported to ScrollStatistics.
                if (visibleListener != null) {
                    visibleListener.onVisible(newState);
                }
                ScrollStatistics.instance.onScrollStateChanged(2, "SONGLIST", newState);
            }
        });
        // Only SongListInfo rows open a detail page. The source type chains this page's root with
        // the item name, and the item is passed under "songlist".
        adapter.setOnItemClickListener((adapter, pos) -> {
            if (adapter.getItem(pos) instanceof SongListInfo) {
                BaseQukuItemList songInfo = (SongListInfo) adapter.getItem(pos);
                String itemName = SourceType.makeNoEmptyStr(songInfo.getName());
                SourceType sourceType = SourceType
                        .makeSourceTypeWithRoot(getSourceType())
                        .appendChild(itemName);
                NavManager.navigateToFragmentWithArgs(SongListDetailFragment.class, BundleUtils.newBuilder().setTitle(itemName).setSourceType(sourceType).put("songlist", songInfo).build());
            }
        });
        setupRefresh();
    }

    private void setItemSize(Integer itemWidth) {
        adapter.setCoverSize(itemWidth, itemWidth);
    }

    /**
     * Ignores non-SongListInfo items and every list type except 16. An add puts the item at the
     * top unless its id is already present, and a remove drops every row with that id.
     */
    private void onFavoriteChanged(BaseQukuItem item, boolean isAdd) {
        if (!(item instanceof SongListInfo) || listType != 16) {
            return;
        }
        if (isAdd) {
            insertIfAbsent(item);
        } else {
            removeItem(item);
        }
    }

    /**
     * A refresh resets page to 0 and empties songList before the request, so the reply replaces
     * the contents. A load-more keeps both, so the reply is appended.
     */
    private void loadData(boolean refresh) {
        if (refresh) {
            page = 0;
            songList.clear();
        }
        presenter.loadSongLists(listType, keyword, page, pageSize);
    }

    private void setupRefresh() {
        refreshLayout.initRefreshStyle();
        refreshLayout.attachScrollBar(scrollBar);
        // Pull-to-refresh restarts from page 0, and load-more requests the current value of page.
        refreshLayout.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
    }

    private void updateListState() {
        // An item-change event can arrive before initViews has created the adapter, since the
        // listener is added in onCreate.
        if (null == adapter) {
            return;
        }
        adapter.setSongLists(songList);
        if (songList.size() <= 0) {
            stateView.showEmpty();
        } else {
            stateView.hideState();
        }
    }

    /**
     * Inserts at index 0 so a newly added item appears first. An id already present leaves both
     * the list and the UI unchanged.
     */
    private void insertIfAbsent(BaseQukuItem baseQukuItem) {
        boolean hasItem = false;
        for (SongListInfo item : songList) {
            if (item.getItemId() == baseQukuItem.getItemId()) {
                hasItem = true;
                break;
            }
        }
        if (!hasItem) {
            songList.add(0, (SongListInfo) baseQukuItem);
            updateListState();
        }
    }

    /**
     * Removes every matching id, not just the first, and then always refreshes the state, even
     * when nothing matched.
     */
    private void removeItem(BaseQukuItem baseQukuItem) {
        Iterator<SongListInfo> iterator = songList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getItemId() == baseQukuItem.getItemId()) {
                iterator.remove();
            }
        }
        updateListState();
    }

    private int getSpanCount(boolean is4k) {
        return is4k ? 3 : 4;
    }

    /**
     * Returns early on 4K, leaving the adapter's own cover size. It also returns while the adapter
     * is null.
     */
    private void calculateItemSize(int spanCount, boolean is4K) {
        if (is4K) {
            return;
        }
        if (adapter == null) {
            return;
        }

        ViewGroup recyclerView = getRecyclerView();
        int width;
        // A zero width means the list has not been laid out yet, so the screen width minus x51 is
        // used instead.
        if (recyclerView == null || recyclerView.getWidth() == 0) {
            width = DisplayUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.x51);
        } else {
            width = recyclerView.getWidth();
        }

        // Supplies the width, span count, x24 spacing, search_result_album_size preferred width
        // and a square ratio. Elements 0 and 1 of the result become the cover width and height.
        int[] itemProps = GridLayoutCalculator.calculate(new GridSizeProvider() {
            @Override
            public int getAvailableWidth() {
                return width;
            }

            @Override
            public int getSpanCount() {
                return spanCount;
            }

            @Override
            public int getItemSpacing() {
                return getResources().getDimensionPixelSize(R.dimen.x24);
            }

            @Override
            public int getItemWidth() {
                return getResources().getDimensionPixelSize(R.dimen.search_result_album_size);
            }

            @Override
            public float getAspectRatio() {
                return 1f;
            }
        });
        adapter.setCoverSize(itemProps[0], itemProps[1]);
    }

    @Override
    public void updateStatusView(int errorCode) {
        // page is 0 only for a first or refreshed request, so that failure replaces the content
        // with a state view. Code 2 shows the network error, 3 shows empty, 6 only toasts the
        // logout string, and any other code shows the server error.
        if (page == 0) {
            refreshLayout.finishRefresh(false);
            if (errorCode == 2) {
                stateView.showNetworkError();
            } else if (errorCode == 3) {
                stateView.showEmpty();
            } else if (errorCode == 6) {
                ToastUtil.postToastForced(getString(R.string.logout));
            } else {
                stateView.showServerError();
            }
        } else {
            // A failed load-more keeps the rows already shown and only reports the error by toast.
            refreshLayout.finishLoadMore(false);
            showErrorToast(errorCode);
        }
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        if (stateView != null) {
            stateView.refreshColors();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageRecycle() {
        FragmentHelper.recycle(this);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        presenter.attachView(this);
        loadData(true);
    }

    @Override
    public void onPageStop() {

    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        endPageLoad();
        loadData(true);
    }

    /**
     * Pages are appended, and load-more turns off once the collected count reaches the reported
     * total or a page comes back empty. Example: total 75, pageSize 30. Pages 0 and 1 give 60
     * items and page becomes 2. Page 2 adds 15, reaching 75, so page stays 2 and load-more is
     * disabled.
     */
    @Override
    public void onSongListLoaded(KwList<SongListInfo> list) {
        stateView.hideState();
        // Both finish calls are made because this callback cannot tell whether a refresh or a
        // load-more caused the request.
        refreshLayout.finishLoadMore(true);
        refreshLayout.finishRefresh(true);
        List<SongListInfo> infos = list.getList();
        songList.addAll(infos);
        if (infos.isEmpty() || songList.size() >= list.getTotal()) {
            refreshLayout.setEnableLoadMore(false);
        } else {
            page++;
            refreshLayout.setEnableLoadMore(true);
        }
        updateListState();
        finishPageLoadDefault(listType == -1 ? "SEARCH_SONGLIST" : "MINE_FAVORITE_SONGLIST");
    }

    /**
     * 获取歌曲列表RecycleView
     */
    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected LocalSongListPresenter createPresenter() {
        return new LocalSongListPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().addListener(ObserverIds.QUKU_ITEM_CHANGED, eventListener);
        Bundle bundle = getArguments();
        if (bundle != null) {
            listType = bundle.getInt("key_musiclist_type", -1);
            keyword = bundle.getString("key");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        EventBus.getInstance().removeListener(ObserverIds.QUKU_ITEM_CHANGED, eventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscriberRegistry.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // listType is already set by onCreate, so type 16 starts the throttled cloud sync before
        // the views are built.
        if (listType == 16) {
            MusicUtils.syncCloudThrottled();
        }
        initViews(view);
        SubscriberRegistry.register(this);
    }
}

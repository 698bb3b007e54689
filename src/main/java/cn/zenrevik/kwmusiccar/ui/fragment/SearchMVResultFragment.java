/*
 * Shows MV search results for one query key in a paged grid, fetched through the presenter and
 * kept in one list field across view rebuilds. onCreate reads the key; onViewCreated builds the
 * views once through initView, attaches the presenter and registers on the event bus.
 * Pull-to-refresh, load-more and retry all go through loadData, which asks the presenter for the
 * current page of 30. Results come back through onLoadSuccess or onLoadFailed, which grow
 * videoList, stop load-more at the end and switch the state view. Item sizes come either from
 * AutoFitGridManager callbacks or from a span-count calculation.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import event.EventBus;
import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;

import presenters.SearchMvPresenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import tracking.PageTracker;

import app.adapter.VideoAdapter;

import app.delegate.ModuleFacade;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.video.Video;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseOnlineListFragment;
import cn.zenrevik.kwmusiccar.ui.bean.KwMusic;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.mv.MvFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;

import navigation.BundleUtils;
import navigation.NavManager;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import refresh.RefreshListener;

import app.activity.AutoFitGridManager;
import app.activity.StrongLoginUtil;
import app.activity.ToastUtil;

import page.FragmentHelper;
import page.PageCallback;
import contract.SearchResultView;

import logging.Logger;

import baseadapter.BaseListAdapter;

import arguments.ArgumentsHelper;

public class SearchMVResultFragment extends BaseOnlineListFragment<SearchResultView, SearchMvPresenter, Video>
        implements SearchResultView, LoadStateView.OnRetryListener, PageCallback, EventSubscriber {
    private String searchKey;
    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private LoadStateView loadStateView;
    /**
     * Holds every page loaded so far. Only a refresh in loadData clears it, and onDestroyView
     * leaves it alone, so a rebuilt view can show it again. Clicks also pass the whole list on as
     * the playlist.
     */
    private List<Video> videoList = new ArrayList<>();
    /**
     * Used both as the request size and to spot the last page: a shorter page means nothing more
     * to load.
     */
    private int pageSize = 30;
    /**
     * Nothing in this class assigns it again, so every search request sends -1.
     */
    private int searchType = -1;
    public SearchMVResultFragment() {
        // The layout must contain the refreshLayout, scrollBar and recycle ids that initView looks
        // up.
        setContentLayoutId(R.layout.only_recycleview);
    }

    /**
     * Refresh calls loadData(true), which clears the list; load-more calls loadData(false), which
     * appends to it.
     */
    private void initRefreshListener() {
        refreshLayout.setup();
        refreshLayout.bindScrollBar(scrollBar);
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

    /**
     * Landscape gets 2 columns and portrait 3. If the x720 dimension resolves to under 540 px, it
     * is 2 either way; for example, portrait with x720 at 480 px gives 2.
     */
    private int getColumnCount(boolean isLand) {
        int spanCount = isLand ? 2 : 3;
        // 宽度不足540像素时固定为两列
        if (getResources().getDimensionPixelOffset(R.dimen.x720) < 540) {
            spanCount = 2;
        }
        return spanCount;
    }

    private void initView(View view) {
        Logger.log(SearchMVResultFragment.class.getSimpleName(), "initView----------" + (loadStateView == null));
        // Only the first call for a view builds the views. Later calls return here because
        // loadStateView is already set; onDestroyView clears it so a new view is built again.
        if (loadStateView != null) return;
        loadStateView = new LoadStateView(view, this);
        loadStateView.showLoading();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle);
        videoAdapter = new VideoAdapter(this);
        if (ModuleFacade.impl.isAutoFitGrid()) {
            // 调整列表左右padding
            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingLeft(), // 左右边距一样
                    recyclerView.getPaddingBottom());

            int width = getResources().getDimensionPixelOffset(R.dimen.search_result_mv_w);
            // The manager gets a target item width and column and row spacing. It reports item
            // widths back through updateItemSize, which sets the matching heights.
            new AutoFitGridManager(recyclerView, width,
                    (int)getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space),
                    (int)getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space),
                    this::updateItemSize);
        } else {
            boolean isLand = DeviceUtils.isLandscape();
            int spanCount = getColumnCount(isLand);
            // This runs after the adapter is created, so updateItemViewSize gets past its adapter
            // null check.
            updateItemViewSize(spanCount, isLand);
            KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), spanCount, 1, false);
            GridSpacingDecoration itemDecoration = new GridSpacingDecoration(spanCount, (int) getResources().getDimension(R.dimen.x15), true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(itemDecoration);
        }
        onRecyclerViewCreated(recyclerView);
        recyclerView.setAdapter(videoAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reports each scroll state change under the "MV_LIST" key.
                ScrollStatistics.instance.onScrollState(2, "MV_LIST",newState);
            }
        });
        videoAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            private void openVideo(int index) {
                // If the strong-login prompt is shown, the click does nothing more.
                if (StrongLoginUtil.showStrongLoginIfNeeded()) {
                    return;
                }
                KwMusic kwMusic = new KwMusic();
                // The player fragment gets the full accumulated list and the tapped index under
                // the "kwmusic" argument.
                kwMusic.setType(3);
                kwMusic.setVideos(videoList);
                kwMusic.setIndex(index);
                NavManager.navigateToFragmentWithArgs(MvFragment.class, BundleUtils.newBuilder().put("kwmusic", kwMusic).build());
            }

            @Override
            public void onItemClick(BaseListAdapter adapter, int index) {
                // openVideo runs only through ModuleFacade.runChecked, which decides whether the
                // click goes ahead.
                ModuleFacade.impl.runChecked(SearchMVResultFragment.this, () -> openVideo(index));
            }
        });
        initRefreshListener();
        // When the view is rebuilt after data has loaded, the loading state is dropped and the
        // kept list is shown at once.
        if (!videoList.isEmpty()) {
            loadStateView.hideState();
            refreshAdapterData(videoList);
        }
    }

    private void updateItemSize(Integer width) {
        // Height keeps a 300:168 ratio; for example, width 250 gives (int)(250 × 168 / 300) = 140.
        videoAdapter.setItemSize(width, (int)(width * 168f / 300));
    }

    private void refreshAdapterData(List<Video> list) {
        videoAdapter.setVideos(list);
    }

    private void updateItemViewSize(final int spanCount, boolean isLand) {
        // In landscape, or before the adapter exists, the adapter keeps whatever item size it
        // already has.
        if (isLand) return;
        if (videoAdapter == null) return;
        ViewGroup parent = getContainer();
        int parentSize;
        // When the container is missing or not measured yet, the width is estimated as screen
        // width minus the big player width minus the x51 margin.
        if (parent == null || parent.getWidth() == 0) {
            // 无父布局或者parent尺寸未测量
            parentSize = DisplayUtils.getScreenWidth()
                    // 播放器大画面的宽度
                    - getResources().getDimensionPixelSize(R.dimen.big_player_width)
                    // 留边
                    - getResources().getDimensionPixelSize(R.dimen.x51);
            Logger.log(SearchMVResultFragment.class.getSimpleName(), "updateItemViewSize-[no parent width]-parentSize:" + parentSize);
        } else {
            parentSize = parent.getWidth();
            Logger.log(SearchMVResultFragment.class.getSimpleName(), "updateItemViewSize-parentSize:" + parentSize);
        }
        // The list's horizontal padding is subtracted before the columns share the width.
        parentSize -= getResources().getDimensionPixelSize(R.dimen.only_recycleview_h_padding);
        final int contentWidth = parentSize;

        // The result array holds item width at index 0 and height at index 1.
        int[] wh = GridLayoutCalculator.calculate(new GridSizeProvider() {
            @Override
            public int getTotalWidth() {
                // 列表总尺寸（宽度）
                return contentWidth;
            }

            @Override
            public int getSpanCount() {
                // 列数
                return spanCount;
            }

            @Override
            public int getSpacing() {
                return getResources().getDimensionPixelSize(GridLayoutCalculator.spacingDimen);
            }

            @Override
            public int getItemWidth() {
                return getResources().getDimensionPixelSize(R.dimen.search_result_mv_w);
            }

            @Override
            public float getAspectRatio() {
                // MV的宽高比
                return 1.7857143f;
            }
        });
        Logger.log(SearchMVResultFragment.class.getSimpleName(), "updateItemViewSize-w:" + wh[0] + " h:" + wh[1]);
        videoAdapter.setItemSize(wh[0], wh[1]);
    }

    @Override
    public void onLoadFailed(int errorCode) {
        // A failure on page 0 replaces the content with a state view chosen by error code: 2 shows
        // a network error, 3 shows empty, anything else a server error. A failure on a later page
        // keeps the list and shows a toast.
        if (getPageIndex() == 0) {
            refreshLayout.finishRefresh(false);
            if (errorCode == 2) {
                loadStateView.showNetworkError();
            } else if (errorCode == 3) {
                loadStateView.showEmpty();
            } else {
                loadStateView.showServerError();
            }
        } else {
            refreshLayout.finishLoadMore(false);
            ToastUtil.postToastForced("网络异常");
        }
    }

    @Override
    protected void updateLoginState(boolean login) {
        super.updateLoginState(login);
        if (null != loadStateView) {
            loadStateView.refreshColors();
        }
        if (null != videoAdapter) {
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageSelected() {
        FragmentHelper.onPageSelected(this);
    }

    @Override
    public void onPageUnselected() {

    }

    @Override
    public void onRetry() {
        // Retry always restarts from the first page, because it asks for a refresh.
        loadStateView.showLoading();
        loadData(true);
    }

    @Override
    public void onLoadSuccess(KwList<Video> data) {
        super.onLoadSuccess(data);
        loadStateView.hideState();
        refreshLayout.finishRefresh(true);
        // Both loaders are finished because one success handler answers refresh and load-more
        // alike.
        refreshLayout.finishLoadMore(true);

        List<Video> videos = data.getList();
        videoList.addAll(videos);

        // Load-more turns off once the accumulated count reaches the total, or when a page comes
        // back shorter than the requested size.
        if (videoList.size() >= data.getTotal() || videos.size() < pageSize) {
            refreshLayout.setLoadMoreEnabled(false);
        }
        refreshAdapterData(videoList);
    }

    @Override
    protected void loadData(boolean isRefresh) {
        // The base class runs first, and getPageIndex is read only after it, so the request uses
        // the page index as the base class leaves it.
        super.loadData(isRefresh);
        if (isRefresh) {
            // The list is cleared before the request, so refreshed results replace the old ones
            // instead of being appended.
            videoList.clear();
        }
        PageTracker.trackPage(getPageType()); // 埋点
        ArgumentsHelper.inspect(getArguments());
        int pageIndex = getPageIndex();

        presenter.search(searchType, searchKey, pageIndex, pageSize);
    }

    @Override
    protected SearchMvPresenter createPresenter() {
        return new SearchMvPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, searchKey stays null and is sent as-is in every search.
            searchKey = bundle.getString("key");
        }
        Logger.log(SearchMVResultFragment.class.getSimpleName(), "onCreate----------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(SearchMVResultFragment.class.getSimpleName(), "onDestroy----------");
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached from the RecyclerView before it is released.
        if (recyclerView != null) recyclerView.setAdapter(null);
        if (refreshLayout != null) refreshLayout.release();
        if (videoAdapter != null) videoAdapter.release();
        loadStateView = null;
        super.onDestroyView();
        Logger.log(SearchMVResultFragment.class.getSimpleName(), "onDestroyView----------");
        // Pairs with the register call in onViewCreated, so each view has exactly one
        // subscription.
        EventBus.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log(SearchMVResultFragment.class.getSimpleName(), "onViewCreated----------");
        // Views are built before the presenter attaches and events register, so callbacks find
        // initialised views.
        initView(view);
        presenter.attachView(this);

        EventBus.register(this);
    }

    @Override
    public String getPageType() {
        // loadData reports this value to PageTracker on every request.
        return "SearchResultMV";
    }
}

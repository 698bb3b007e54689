/*
 * Shows a paged grid of artists for one category id and index tag, both read from the "id" and
 * "mIndex" arguments in onCreate. onViewCreated builds the grid, adapter and refresh layout once
 * per view. Pull-to-refresh and load-more both go through loadData, which asks the presenter for a
 * page of pageSize artists. The presenter answers through onListLoaded or onListLoaded's
 * counterpart onLoadFinished. onListLoaded appends to artistList and turns load-more off once the
 * server total is reached. onLoadFinished shows an error state on the first page and a toast on
 * later pages. Tapping an artist opens ArtistMusicFragment with that artist.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import presenters.ArtistChildDetailPresenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ArtistAdapter;
import app.delegate.ModuleFacade;
import event.EventBus;
import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;

import stats.StatisticsReporter;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseOnlineListFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import app.activity.AutoFitGridManager;
import app.activity.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import navigation.NavManager;

import refresh.RefreshListener;

import contracts.ArtistChildDetailView;

public class ArtistChildDetailFragment extends BaseOnlineListFragment<ArtistChildDetailView, ArtistChildDetailPresenter, ArtistInfo> implements ArtistChildDetailView, LoadStateView.OnRetryListener, EventSubscriber {
    private RecyclerView recyclerView;
    private ArtistAdapter artistAdapter;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    /**
     * Category id from the "id" argument; stays 0 when there are no arguments, and becomes -1 when
     * the bundle lacks the key.
     */
    private int categoryId;
    /**
     * Index tag from the "mIndex" argument, sent with every page request; empty string when the
     * key is missing.
     */
    private String indexTag;
    /**
     * Built in onViewCreated and set back to null in onDestroyView; its null state is what lets
     * onViewCreated run its setup again for a new view.
     */
    private LoadStateView statusView;
    private String logTag = "ArtistChildDetailFragment";
    /**
     * Holds every page loaded since the last refresh. It lives on the fragment rather than the
     * view, so a rebuilt view can show it without reloading.
     */
    private List<ArtistInfo> artistList = new ArrayList<>();
    /**
     * Number of artists asked for in each request.
     */
    private int pageSize = 24;

    public ArtistChildDetailFragment() {
        setContentLayoutId(R.layout.only_recycleview);
    }

    /**
     * Both gestures share loadData: refresh passes true so the list is cleared first, and
     * load-more passes false so the next page is appended.
     */
    private void initRefresh() {
        refreshLayout.initLayout();
        refreshLayout.attachScrollBar(scrollBar);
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

    private ArtistAdapter getAdapter() {
        return artistAdapter;
    }

    /**
     * Three columns in portrait, four otherwise. The same count feeds updateItemViewSize, the
     * layout manager and the fallback spacing decoration, so they agree.
     */
    private int getColumnCount(boolean isVertical) {
        int ret;
        if (isVertical) {
            ret = 3;
        } else {
            ret = 4;
        }
        return ret;
    }

    /**
     * Callback from AutoFitGridManager; covers are kept square by using the computed size for both
     * width and height.
     */
    private void onItemSizeChanged(Integer size) {
        this.artistAdapter.setCoverSize(size, size);
    }

    /**
     * Sizes covers only in landscape and only once the adapter exists. The width given to
     * GridLayoutCalculator is the container width minus the horizontal padding. Index 0 of the
     * returned array is applied as the cover width and index 1 as the height.
     */
    private void updateItemViewSize(int columnCount, boolean isVertical) {
        if (isVertical) return;
        if (artistAdapter == null) return;
        ViewGroup container = getContainer();
        int w;
        // Without a laid-out container, estimate the width from the screen minus the player panel
        if (container == null || container.getWidth() == 0) {
            w = DisplayUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.big_player_width) - getResources().getDimensionPixelSize(R.dimen.x51);
            Logger.info(logTag, "updateItemViewSize-[no parent width]-parentSize:" + w);
        } else {
            w = container.getWidth();
            Logger.info(logTag, "updateItemViewSize-parentSize:" + w);
        }
        // Width left for items after the recycler's horizontal padding; for example, a 1200px
        // container with 40px padding leaves 1160px to share among the columns.
        final int availableWidth = w - getResources().getDimensionPixelSize(R.dimen.only_recycleview_h_padding);
        final float coverSize = getResources().getDimensionPixelOffset(R.dimen.book_classic_item_cover_size);
        int[] result = GridLayoutCalculator.calculateItemSize(new GridSizeProvider() {
            @Override
            public int getSpacing() {
                return getResources().getDimensionPixelSize(GridLayoutCalculator.SPACING_DIMEN);
            }

            @Override
            public int getItemSize() {
                return (int) coverSize;
            }

            @Override
            public int getAvailableWidth() {
                return availableWidth;
            }

            @Override
            public int getColumnCount() {
                return columnCount;
            }

            @Override
            public float getRatio() {
                return 1.0f;
            }
        });
        Logger.info(logTag, "updateItemViewSize-w:" + result[0] + " h:" + result[1]);
        artistAdapter.setCoverSize(result[0], result[1]);
    }

    @Override
    public void onLoadFinished(int index) {
        // An error on page 0 replaces the grid with a state view chosen by the code: 2 shows the
        // network error, 3 the empty state, and anything else the server error. On later pages the
        // loaded list stays, the load-more spinner stops as failed, and a toast is posted.
        if (getPageIndex() == 0) {
            refreshLayout.finishRefresh(false);
            if (index == 2) {
                statusView.showNetworkError();
            } else if (index == 3) {
                statusView.showEmpty();
            } else {
                statusView.showServerError();
            }
        } else {
            refreshLayout.finishLoadMore(false);
            ToastUtil.postToastForced("网络异常");
        }
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        if (statusView != null) {
            statusView.refreshColors();
        }
        if (artistAdapter != null) {
            artistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        presenter.attachView(this);
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onRetry() {
        statusView.showLoading();
        loadData(true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Logger.debug("kuwolog", this.getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
        if (getView() != null) {
            getView().requestFocus();
        }
        ArtistAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.hideLoading();
        }
    }

    @Override
    public void onListLoaded(KwList<ArtistInfo> data) {
        super.onListLoaded(data);
        statusView.hideState();
        refreshLayout.finishLoadMore(true);
        refreshLayout.finishRefresh(true);
        List<ArtistInfo> tempList = data.getList();
        artistList.addAll(tempList);
        if (artistList.size() == data.getTotal()) {
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
        this.artistAdapter.setArtists(artistList);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Logger.debug("kuwolog", this.getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentResume" + categoryId +"--"+ indexTag);
        ArtistAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.showLoading();
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        int pageIndex = getPageIndex();
        if (isRefresh) {
            artistList.clear();
        }
        presenter.requestArtists(categoryId,indexTag,pageIndex,pageSize);
    }

    @Override
    protected ArtistChildDetailPresenter createPresenter() {
        return new ArtistChildDetailPresenter();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getInt("id", -1);
            indexTag = arguments.getString("mIndex", "");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshLayout != null) {
            refreshLayout.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
        statusView = null;
        recyclerView = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Once statusView exists, every later call returns here, so the setup below runs once per
        // view.
        if (statusView != null) {
            return;
        }
        statusView = new LoadStateView(view, this);
        statusView.showLoading();
        // If data survived a view rebuild, the loading state is dropped at once.
        if (!artistList.isEmpty()) {
            statusView.hideState();
        }
        if (recyclerView == null) {
            recyclerView = view.findViewById(R.id.recycle);
            ModuleFacade.impl.getUserInfoProvider().setupRecyclerView(recyclerView);
            refreshLayout = view.findViewById(R.id.refreshLayout);
            scrollBar = view.findViewById(R.id.scrollBar);
            // The adapter is created once and reused across views, keeping the artists already set
            // on it.
            if (artistAdapter == null) {
                artistAdapter = new ArtistAdapter(this);
            }
            // With auto play enabled the grid sizes itself: the right padding is made equal to the
            // left, and AutoFitGridManager reports the cover size through onItemSizeChanged.
            // Otherwise a fixed column count with computed cover sizes is used.
            if (ModuleFacade.impl.isAutoPlayEnabled()) {
                recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingLeft(), recyclerView.getPaddingBottom());
                int itemSize = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
                int space = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
                int spaceH = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
                new AutoFitGridManager(recyclerView, itemSize, space, spaceH, calculatedItemSize -> onItemSizeChanged(calculatedItemSize));
            } else {
                boolean isVertical = DeviceUtils.isVerticalScreen();
                int columnCount = getColumnCount(isVertical);
                updateItemViewSize(columnCount, isVertical);
                RecyclerView.LayoutManager layoutManager = new KwGridLayoutManager(getContext(), columnCount, RecyclerView.VERTICAL, false);
                // The provider's decoration is preferred; when it returns null, a spacing
                // decoration with the same column count is used instead.
                RecyclerView.ItemDecoration userDecoration = ModuleFacade.impl.getUserInfoProvider().getItemDecoration(5, DeviceUtils.isVerticalScreen());
                if (userDecoration == null) {
                    userDecoration = new GridSpacingDecoration(columnCount, (int) getResources().getDimension(R.dimen.x29), true);
                }
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(userDecoration);
            }
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Each scroll-state change of the grid is sent to scroll statistics.
                    ScrollStatistics.instance.reportScrollState(2, "ARTIST_LIST", newState);
                }
            });
        }
        // The adapter and click listener are set on every setup, including after a view rebuild.
        recyclerView.setAdapter(artistAdapter);
        artistAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // Only ArtistInfo items open a page. The title is forced non-empty and appended to
                // this fragment's source path. That path goes into the new page's arguments and is
                // also reported as OPEN_PAGE.
                if (adapter.getItem(position) instanceof ArtistInfo) {
                    BaseQukuItem item = (ArtistInfo) adapter.getItem(position);
                    String title = item.getName();
                    title = SourceType.makeNoEmptyStr(title);
                    SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(title);
                    Bundle bundle = BaseKuwoFragment.createArguments(title, sourceType);
                    bundle.putSerializable("artistInfo", item);
                    NavManager.navigateToFragmentWithArgs(ArtistMusicFragment.class, bundle);

                    StatisticsReporter.report(sourceType.generatePath(), "OPEN_PAGE");
                }
            }
        });
        initRefresh();
        EventBus.register(this);
    }


}

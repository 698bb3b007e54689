package cn.zenrevik.kwmusiccar.ui.fragment;

import presenter.BookSearchPresenter;

import app.adapter.AlbumAdapter2;
import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;
import screen.SubscriberRegistry;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import analytics.ArgumentsTracker;

import tracking.PageTracker;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseOnlineListFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.ixrovik.fragment.IxroVikAlbumDetailFragment;

import app.activity.AutoFitGridManager;
import app.activity.ToastUtil;

import baseadapter.BaseListAdapter;

import decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

import navigation.NavManager;

import refresh.RefreshListener;

import app.delegate.ModuleFacade;

import contract.BookSearchView;
import page.FragmentHelper;
import page.PageCallback;

/**
 * 搜索结果-专辑
 */
public class SearchBookResultFragment extends BaseOnlineListFragment<BookSearchView, BookSearchPresenter, BookBean>
        implements BookSearchView, LoadStateView.OnRetryListener, PageCallback, EventSubscriber {


    /**
     * Holds every page loaded since the last first-page load. loadData(true) clears it and
     * onDataLoaded appends to it.
     */
    private List<BookBean> results = new ArrayList<>();

    private String searchKey;


    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private RecyclerView recyclerView;
    private AlbumAdapter2 albumAdapter;
    private LoadStateView stateHelper;

    /**
     * Number of results requested per page. Whether more pages exist depends on the server total,
     * not on this size.
     */
    private int pageSize = 24;

    public SearchBookResultFragment() {
        setContentLayoutId((R.layout.only_recycleview));
    }


    private void initRefreshLayout() {
        refreshLayout.reset();
        refreshLayout.setScrollBar(scrollBar);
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
     * 3 columns on tablets, 4 otherwise. The initial value is always overwritten.
     */
    private int calcColumnCount(boolean isTablet) {
        int columnCount = 4;
        if (isTablet) {
            columnCount = 3;
        } else {
            columnCount = 4;
        }
        return columnCount;
    }


    private void initView(final View view) {
        // stateHelper doubles as the initialised flag: when it is non-null and the view is the
        // same one already set up, all view setup is skipped.
        if (stateHelper != null && recyclerView == view.findViewById(R.id.recycle)) {
            return;
        }

        stateHelper = new LoadStateView(view, this);
        stateHelper.showLoading();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle);
        albumAdapter = new AlbumAdapter2(this, getContext());
        boolean autoPlayEnabled = ModuleFacade.impl.isAutoPlayEnabled();
        // With auto-play enabled, AutoFitGridManager decides columns and cover width. Otherwise
        // the column count is fixed and updateItemSize sets the covers. Right padding is made
        // equal to left padding.
        if (autoPlayEnabled) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingBottom());
            int preferWidth = (int) getResources().getDimensionPixelOffset(
                    R.dimen.auto_fit_grid_recycler_cover_width);
            int columnSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            int rowSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            new AutoFitGridManager(recyclerView, preferWidth, columnSpace, rowSpace,
                    (autoFillWidth) -> onCellWidthChanged(autoFillWidth));
        } else {
            boolean isTablet = DeviceUtils.isTablet();
            int columnCount = calcColumnCount(isTablet);
            // Must run after albumAdapter is created, because updateItemSize returns early while
            // the adapter is null.
            updateItemSize(columnCount, isTablet);
            KwGridLayoutManager gridLayoutManager = new KwGridLayoutManager(getContext(), columnCount, GridLayoutManager.VERTICAL, false);
            GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(columnCount,
                    (int) getResources().getDimension(R.dimen.x13), true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(spacingDecoration);
        }

        onRecyclerViewCreated(recyclerView);
        recyclerView.setAdapter(albumAdapter);

        albumAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // Every book opens the album detail page, with the BookBean passed as a
                // parcelable.
                if (adapter.getItem(position) instanceof BookBean) {
                    BookBean book = (BookBean) adapter.getItem(position);
                    String pName = SourceType.makeNoEmptyStr(book.mName);
                    Class fragmentClass;
                    Bundle args;
                    args = BaseKuwoFragment.createArguments(pName,
                            SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pName));
                    args.putParcelable("bookBean", book);
                    fragmentClass = IxroVikAlbumDetailFragment.class;
                    NavManager.navigateToFragmentWithArgs(fragmentClass, args);
                }
            }
        });

        initRefreshLayout();
        if (!results.isEmpty()) {
            stateHelper.hideState();
            refreshAdapter(results);
        }
    }

    private void onCellWidthChanged(Integer autoFillWidth) {
        // Auto-fit cells are square: the same width is used for both sides.
        albumAdapter.setCoverSize(autoFillWidth, autoFillWidth);
    }

    /**
     * Only hands data to the adapter. Empty and error states are set by onLoadFinished and
     * onDataLoaded.
     */
    private void refreshAdapter(List<BookBean> data) {
        if (null != albumAdapter) {
            albumAdapter.setAlbums(data);
        }
    }

    /**
     * Tablets keep the adapter's default cover size.
     */
    private void updateItemSize(int columnCount, boolean isTablet) {
        if (isTablet) {
            return;
        }
        if (albumAdapter == null) {
            return;
        }

        ViewGroup parent = getContainer();
        int parentSize = 0;
        // A container that has not been laid out yet reports width 0. In that case the width is
        // estimated as screen width minus the big player width and x51.
        if (parent == null || parent.getWidth() == 0) {
            parentSize = DisplayUtils.getScreenWidth()
                    - getResources().getDimensionPixelSize(R.dimen.big_player_width)
                    - getResources().getDimensionPixelSize(R.dimen.x51);
            Logger.info("SearchBookResultFragment", "updateItemViewSize-[no parent width]-parentSize:" + parentSize);
        } else {
            parentSize = parent.getWidth();
            Logger.info("SearchBookResultFragment", "updateItemViewSize-parentSize:" + parentSize);
        }

        final int availableWidth = parentSize - getResources().getDimensionPixelSize(R.dimen.only_recycleview_h_padding);
        final float itemWidth = getResources().getDimensionPixelOffset(R.dimen.search_result_album_size);
        int[] resultLayout = GridLayoutCalculator.calculate(new GridSizeProvider() {
            ///////////////////////////////////////////////////////////////////////////
            // interface GridSizeProvider
            ///////////////////////////////////////////////////////////////////////////
            @Override
            public int getSpacing() {
                return getResources().getDimensionPixelSize(GridLayoutCalculator.SPACING_DIMEN);
            }

            @Override
            public int getItemWidth() {
                return (int) itemWidth;
            }

            @Override
            public int getColumnCount() {
                return columnCount;
            }

            @Override
            public int getAvailableWidth() {
                return availableWidth;
            }

            @Override
            public float getAspectRatio() {
                // Album covers are always square.
                return 1;
            }
        });
        Logger.info("SearchBookResultFragment", "updateItemViewSize-w:" + resultLayout[0] + " h:" + resultLayout[1]);

        albumAdapter.setCoverSize(resultLayout[0], resultLayout[1]);
    }

    @Override
    public void onLoadFinished(int errorCode) {
        // On the first page an error replaces the content: 2 shows a network error, 3 shows the
        // empty view, and anything else shows a server error. On later pages, items already loaded
        // stay and only a toast is shown.
        if (getPageIndex() == 0) {
            refreshLayout.setContentEnabled(false);
            if (errorCode == 2) {
                stateHelper.showNetworkError();
            } else if (errorCode == 3) {
                stateHelper.showEmpty();
            } else {
                stateHelper.showServerError();
            }
        } else {
            refreshLayout.setRefreshing(false);
            ToastUtil.postToastForced("网络异常");
        }
    }

    @Override
    protected void updateLoginState(boolean isVipUser) {
        super.updateLoginState(isVipUser);
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSetupStatistics() {
        FragmentHelper.bindStatistics(this);
    }

    @Override
    public void onSkinChanged() {}

    @Override
    public void onRetry() {
        stateHelper.showLoading();
        loadData(true);
    }


    /**
     * Appends the page. More pages are offered until the accumulated count equals the total
     * exactly. Example: with a total of 30 and a page size of 24, a count of 24 keeps more pages
     * available, and 30 stops it.
     */
    @Override
    public void onDataLoaded(KwList<BookBean> data) {
        super.onDataLoaded(data);
        stateHelper.hideState();
        refreshLayout.setRefreshing(true);
        refreshLayout.setContentEnabled(true);
        List<BookBean> curPageResults = data.getList();
        results.addAll(curPageResults);
        if (results.size() == data.getTotal()) {
            refreshLayout.setHasMore(false);
        } else {
            refreshLayout.setHasMore(true);
        }
        refreshAdapter(results);
    }

    @Override
    protected void loadData(boolean first) {
        super.loadData(first);
        // The page index is read after super.loadData, so it reflects whatever the base class set
        // for this load.
        int page = getPageIndex();
        if (first) {
            // Cleared before the request is sent, so the first page's response replaces the list.
            results.clear();
        }
        PageTracker.trackPage(getPageType());
        ArgumentsTracker.track(getArguments());
        presenter.search(searchKey, page, pageSize);
    }


    @Override
    protected BookSearchPresenter createPresenter() {
        return new BookSearchPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // searchKey stays null when there are no arguments or no "key" entry.
            searchKey = bundle.getString("key");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The refresh layout is released here, after the view is gone, while the adapter is
        // released earlier in onDestroyView.
        if (refreshLayout != null) {
            refreshLayout.release();
        }
    }

    @Override
    public void onDestroyView() {
        if (albumAdapter != null) {
            albumAdapter.release();
        }
        super.onDestroyView();
        SubscriberRegistry.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The presenter is attached only after the views exist, because its callbacks use
        // refreshLayout and stateHelper.
        presenter.attachView(this);
        SubscriberRegistry.register(this);
    }

    @Override
    public String getPageType() {
        return "SearchResultBook";
    }
}

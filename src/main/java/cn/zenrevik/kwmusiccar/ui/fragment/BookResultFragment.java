/*
 * Shows book search results in a grid and pages through them using a presenter. On first
 * visibility it attaches the presenter, subscribes to item events and requests page 0.
 * Pull-to-refresh restarts from page 0, and load-more asks for the next page. The presenter
 * answers through onSuccess, which appends the page to the shared books list and hands the list to
 * the adapter, or through onLoadError, which either shows a state view (first page) or rolls the
 * page index back (later pages). Tapping a book opens a detail fragment with the book passed as a
 * parcelable argument.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import presenter.BookPresenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.AutoFitGridManager;
import app.activity.ToastUtil;
import app.adapter.BookAdapter;
import keys.MessageKeys;
import app.player.QukuItemListener;
import event.EventBus;
import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;
import decoration.GridSpacingDecoration;
import app.delegate.ModuleFacade;
import baseadapter.BaseListAdapter;

import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.ixrovik.fragment.IxroVikAlbumDetailFragment;

import navigation.NavManager;

import java.util.ArrayList;
import java.util.List;

import refresh.RefreshListener;

import page.BookResultView;
import page.FragmentHelper;
import page.PageCallback;

import app.listener.BaseListener;

import tracking.ScrollStatistics;

/**
 * 书籍搜索结果界面
 */
public class BookResultFragment extends BaseMvpFragment<BookResultView, BookPresenter>
        implements BookResultView, LoadStateView.OnRetryListener, PageCallback, EventSubscriber {

    /**
     * Holds every page received so far. Only a refresh in loadBooks clears it, and after each page
     * arrives the adapter is given the whole list.
     */
    private List<BookBean> books = new ArrayList<>();
    private BookAdapter adapter;
    private CommonRefreshLayout refreshLayout = null;
    private CommonScrollBar scrollBar = null;
    private RecyclerView recyclerView = null;
    private LoadStateView statusHelper = null;
    /**
     * Read from the arguments in onCreate and sent with every request. It stays -1 when there are
     * no arguments or the key is absent.
     */
    private int musicListType = -1;
    /**
     * Zero-based index of the last requested page. Load-more raises it before requesting, and
     * onLoadError lowers it again when a later page fails, so the next load-more retries the same
     * page.
     */
    private int bookPageIndex = 0;
    private int pageSize = 30;
    private String keyword;
    /**
     * Any QUKU_ITEM event received after first visibility reloads from page 0, whatever item it
     * carries.
     */
    private BaseListener itemListener = (QukuItemListener) (item, isNetDownload) -> onItemAction(item, isNetDownload);

    public BookResultFragment() {
        setContentLayoutId(R.layout.local_only_recycleview);
    }

    @Override
    protected BookPresenter createPresenter() {
        return new BookPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            musicListType = args.getInt("key_musiclist_type", -1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Registration is paired with the unregister in onDestroyView, so it follows the view's
        // lifetime rather than the fragment's.
        EventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(this);
    }

    private void initViews(View view) {
        // 1. 初始化状态视图并显示加载中
        statusHelper = new LoadStateView(view, this);
        // The loading state stays until onSuccess hides it or onLoadError replaces it with an
        // error or empty state.
        statusHelper.showLoading();
        // 2. 初始化 顶部可滚动刷新
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // 3. 初始化 右侧滚动条
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle);
        adapter = new BookAdapter(this);

        // The auto-fit grid works out columns from the cover width and spacing, then reports the
        // item width back through updateItemSize. Otherwise columns are fixed at 3 in portrait or
        // 4 in landscape, with an explicit item size only in landscape.
        if (ModuleFacade.impl.useAutoFitGrid()) {
            int mRight = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_local_padding_right);
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), mRight, recyclerView.getPaddingBottom());
            int mColumnWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int mHorizontalSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            int mVerticalSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            new AutoFitGridManager(recyclerView, mColumnWidth, mHorizontalSpace, mVerticalSpace, itemWidth -> updateItemSize(itemWidth));
        } else {
            boolean isPortrait = DeviceUtils.isPortrait();
            int spanCount = columnCount(isPortrait);
            // In portrait this returns at once and the adapter keeps its own item size. The
            // adapter must already exist here, because calculateItemSize returns early when it is
            // null.
            calculateItemSize(spanCount, isPortrait);
            KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
            GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(spanCount, (int) getResources().getDimension(R.dimen.x10), true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(spacingDecoration);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // visibleListener comes from the base class. When it is set, it is told about
                // every scroll-state change.
                if (visibleListener != null) {
                    visibleListener.onVisible(newState);
                }
                ScrollStatistics.instance.logScrollState(2, "PRINEDOR_COLLECT", newState);
            }
        });

        onRecyclerViewCreated(recyclerView);
        // 设置点击事件
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter baseListAdapter, int position) {
                // Rows that are not BookBean instances ignore the tap.
                if (baseListAdapter.getItem(position) instanceof BookBean) {
                    BookBean bookBean = (BookBean) baseListAdapter.getItem(position);
                    String name = SourceType.makeNoEmptyStr(bookBean.mName);
                    // The name is used both as the page title and as the child segment added to
                    // this page's source path.
                    Bundle args = BaseKuwoFragment.createArguments(name, SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(name));
                    args.putParcelable("bookBean", bookBean);
                    NavManager.navigateToFragmentWithArgs(IxroVikAlbumDetailFragment.class, args);
                }
            }
        });

        setupRefresh();
    }

    private void updateItemSize(Integer itemWidth) {
        // The auto-fit width is used for both dimensions, which makes every cover square.
        adapter.setItemSize(itemWidth, itemWidth);
    }

    /**
     * The item and flag are not used; every event simply restarts the list from page 0.
     */
    private void onItemAction(BaseQukuItem item, boolean isNetDownload) {
        loadBooks(true);
    }

    private void setupRefresh() {
        // The layout is initialised before the scroll bar is bound and the listener is set.
        refreshLayout.init();
        refreshLayout.bindScrollBar(scrollBar);
        refreshLayout.setRefreshListener(new RefreshListener() {
            @Override
            public void onLoadMore() {
                loadBooks(false);
            }

            @Override
            public void onRefresh() {
                loadBooks(true);
            }
        });
    }

    private int columnCount(boolean isPortrait) {
        if (isPortrait) {
            return 3;
        } else {
            return 4;
        }
    }

    private void loadBooks(boolean isRefresh) {
        if (isRefresh) {
            // A refresh resets to page 0, then clears and redraws the list immediately so old rows
            // disappear before the response arrives.
            bookPageIndex = 0;
            books.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else {
            bookPageIndex += 1;
        }
        // The result arrives later, through onSuccess or onLoadError.
        presenter.requestBooks(musicListType, keyword, bookPageIndex, pageSize);
    }

    private void refreshAdapter() {
        if (adapter == null) {
            return;
        }
        // The whole accumulated list is passed, not just the newest page.
        adapter.setData(books);
    }

    // 计算网格条目尺寸
    private void calculateItemSize(int columns, boolean isPortrait) {
        if (isPortrait) {
            return;
        }
        if (adapter == null)
            return;
        ViewGroup recycler = getRecyclerView();
        // When the recycler is missing or not yet laid out (width 0), as it usually is during
        // initViews, the width falls back to the screen width minus a fixed dimension.
        int width = (recycler == null || recycler.getWidth() == 0) ? DisplayUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.x51) : recycler.getWidth();
        // Column count, total width, spacing, preferred cover size and a 1.0 ratio go in. The
        // first two returned entries go to setItemSize in the same order updateItemSize uses.
        int[] sizes = GridLayoutCalculator.calculate(new GridSizeProvider() {
            @Override
            public int getColumnCount() {
                return columns;
            }

            @Override
            public int getTotalWidth() {
                return width;
            }

            @Override
            public int getSpacing() {
                return getResources().getDimensionPixelSize(R.dimen.x24);
            }

            @Override
            public int getItemSize() {
                return getResources().getDimensionPixelSize(R.dimen.search_result_album_size);
            }

            @Override
            public float getRatio() {
                return 1.0f;
            }
        });
        adapter.setItemSize(sizes[0], sizes[1]);
    }

    @Override
    public void onRetry() {
        // The loading state is shown again before reloading from page 0, replacing any error view.
        statusHelper.showLoading();
        loadBooks(true);
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // refreshLayout is still null if the view was never created.
        if (null != refreshLayout)
            refreshLayout.release();
        EventBus.getInstance().detach(MessageKeys.QUKU_ITEM, itemListener);
    }

    @Override
    protected void onFirstVisible(Bundle args) {
        super.onFirstVisible(args);
        // The presenter is attached before loadBooks, because loadBooks calls the presenter
        // directly.
        EventBus.getInstance().attach(MessageKeys.QUKU_ITEM, itemListener);
        presenter.attachView(this);
        loadBooks(true);
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        // Rebinding every row redraws them for the new mode.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    @Override
    public void reportPage() {
        FragmentHelper.report(this);
    }

    @Override
    public void onSkinChanged() {

    }

    @Override
    public void onSuccess(List<BookBean> books1) {
        statusHelper.hideState();
        // Each success re-enables load-more and clears any no-more-data flag, so paging stays
        // available even after a short page.
        refreshLayout.finishLoadMore(true);

        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setNoMoreData(false);

        books.addAll(books1);
        refreshAdapter();
    }

    @Override
    public void onLoadError(int errorType) {
        // A failure on page 0 disables load-more, so the user cannot page past a first page that
        // failed.
        if (bookPageIndex == 0) {
            refreshLayout.setEnableLoadMore(false);
            // Type 2 shows the network error and leaves the adapter alone. Type 3 pushes the
            // (empty) list and shows the empty state. Any other value shows the server error.
            if (errorType == 2) {
                statusHelper.showNetworkError();
            } else if (errorType == 3) {
                refreshAdapter();
                statusHelper.showEmpty();
            } else {
                refreshAdapter();
                statusHelper.showServerError();
            }
        } else {
            refreshLayout.finishLoadMore(false);
            // Undoes the increment made by loadBooks(false), so the index again points at the last
            // page that loaded.
            bookPageIndex -= 1;
            ToastUtil.show("网络异常");
        }
    }
}

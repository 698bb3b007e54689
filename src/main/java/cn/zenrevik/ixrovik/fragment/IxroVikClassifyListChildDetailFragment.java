/*
 * Shows a paged, pull-to-refresh grid of books for one sub-category; tapping a book opens
 * IxroVikAlbumDetailFragment. The sub-category comes either from newInstance or, via
 * classifyObserver, from the activity-scoped ClassifyViewModel list, indexed by parentIndex and
 * index. onViewCreated creates the views and adapter, onActivityCreated starts observing, and each
 * change calls setupRecycler, which configures the grid, item clicks, refresh callbacks and
 * presenter once per view. Refresh and load-more call loadData, which asks the presenter for a
 * page. onSuccess appends results to bookList and turns load-more on or off, and onError chooses
 * the error display by page index.
 */
package cn.zenrevik.ixrovik.fragment;

import logging.Logger;

import app.ui.EventSubscriber;
import event.EventBus;

import presenters.ClassifyDetailPresenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ClassifyBean;
import cn.zenrevik.bean.SubClassifyBean;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseOnlineListFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import app.adapter2.ArtistAdapter;

import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;

import app.activity.AutoFitGridManager;
import app.activity.ToastUtil;

import app.delegate.ModuleFacade;

import navigation.NavManager;

import baseadapter.BaseListAdapter;

import stats.StatisticsReporter;

import viewmodel.ClassifyViewModel;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingDecoration;

import refresh.RefreshListener;

import contract.ClassifyDetailView;
import page.FragmentHelper;
import page.PageCallback;

/**
 * 听书二级分类专辑列表详情
 */
public class IxroVikClassifyListChildDetailFragment extends BaseOnlineListFragment<ClassifyDetailView, ClassifyDetailPresenter, BookBean> implements ClassifyDetailView, LoadStateView.OnRetryListener, PageCallback, EventSubscriber {

    /**
     * Created in onViewCreated already in the loading state. onSuccess, onError and onRetry change
     * it.
     */
    private LoadStateView loadStateView;
    private ArtistAdapter bookAdapter;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private RecyclerView recyclerView;

    /**
     * Stays -1 until onViewCreated reads the arguments, and -1 fails the observer's bounds checks.
     * Bundle.getInt returns 0 for a missing key.
     */
    private int index = -1, parentIndex = -1;
    private ClassifyViewModel classifyViewModel;
    /**
     * newInstance assigns this field directly instead of putting it in the arguments. A fragment
     * built through the no-argument constructor therefore has null here until classifyObserver
     * resolves the bean.
     */
    private SubClassifyBean subClassifyBean;

    /**
     * Holds every loaded page. A refresh clears it in loadData, and the adapter receives this same
     * list on each success.
     */
    private List<BookBean> bookList = new ArrayList<>();
    /**
     * The number of books requested per page. A shorter response is taken as the last page.
     */
    private int pageSize = 24;

    public IxroVikClassifyListChildDetailFragment() {
        super();
        setContentLayoutId(R.layout.only_recycleview);
    }

    /**
     * A refresh reloads from scratch through loadData(true), while load-more appends through
     * loadData(false). The scroll bar is bound so that it follows the refresh layout.
     */
    private void initRefresh() {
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
     * 为 true 时每排显示三个，否则每排显示四个
     */
    private int getColumnCount(boolean isTable) {
        if (isTable) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * classifyObserver can fire many times for one view. Without the initialized guard, each
     * change would add another item decoration, click listener and refresh listener, and attach
     * the presenter again.
     */
    private void setupRecycler() {
        if (initialized) {
            return;
        }
        initialized = true;

        if (ModuleFacade.impl.isAutoFitGridEnabled()) {
            // 右侧内边距取左侧内边距的值
            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingBottom());
            // In auto-fit mode, AutoFitGridManager derives the grid from the cover width and
            // spacings. It reports an item size that updateItemSize applies as both width and
            // height.
            int coverWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int columnSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            int rowSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);

            new AutoFitGridManager(
                    recyclerView,
                    coverWidth,
                    columnSpace,
                    rowSpace,
                    itemSize -> {
                        updateItemSize(itemSize);
                    });
        } else {
            // Vertical devices get 3 columns and all others 4. updateItemViewSize returns early
            // for the 3-column case, leaving the adapter's own item size. The spacing decoration
            // gets the same column count.
            boolean isTablet = DeviceUtils.isVertical();
            int columnCount = getColumnCount(isTablet);
            updateItemViewSize(columnCount, isTablet);
            KwGridLayoutManager gridLayoutManager = new KwGridLayoutManager(getContext(), columnCount, RecyclerView.VERTICAL, false);
            GridSpacingDecoration decoration = new GridSpacingDecoration(columnCount, (int) getResources().getDimension(R.dimen.x29), true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.setAdapter(bookAdapter);
        bookAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // Only BookBean items navigate. The target page receives a tag from the book name,
                // a source type nested under this page's, and the book itself under "bookBean"; an
                // OPEN_PAGE event is then reported with that path.
                if (adapter.getItem(position) instanceof BookBean) {
                    BookBean bean = (BookBean) adapter.getItem(position);
                    String pageTag = SourceType.makeNoEmptyStr(bean.mName);
                    SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageTag);
                    Bundle bundle = BaseKuwoFragment.createArguments(pageTag, sourceType);
                    bundle.putParcelable("bookBean", bean);
                    NavManager.navigateToFragmentWithArgs(IxroVikAlbumDetailFragment.class, bundle);
                    StatisticsReporter.report(sourceType.generatePath(), "OPEN_PAGE");
                }
            }
        });
        onRecyclerViewCreated(recyclerView);
        initRefresh();
        // The presenter is attached only here, after the views it updates are ready.
        presenter.attachView(this);
    }

    /**
     * This flag is reset in onDestroyView, so setup runs once per fragment view.
     */
    boolean initialized = false;

    /**
     * Auto-fit items are square, so one size is used for both dimensions.
     */
    private void updateItemSize(Integer itemSize) {
        bookAdapter.setItemSize(itemSize, itemSize);
    }

    /**
     * The title and source type go in through createArguments, and both indices are stored in the
     * arguments so that classifyObserver can look the bean up again later.
     */
    public static IxroVikClassifyListChildDetailFragment newInstance(String title, int parentIndex, int index, SourceType srcType, SubClassifyBean subClassifyBean) {
        IxroVikClassifyListChildDetailFragment fragment = new IxroVikClassifyListChildDetailFragment();
        Bundle bundle = BaseKuwoFragment.createArguments(title, srcType);
        bundle.putInt("parentIndex", parentIndex);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        fragment.subClassifyBean = subClassifyBean;

        return fragment;
    }

    /**
     * When the container is missing or not laid out yet (width 0), the width is estimated as the
     * screen width minus the player width and a margin. The horizontal padding is then subtracted,
     * and GridLayoutCalculator returns a width and height at aspect ratio 1.0. For example, a 1000
     * px container with 40 px padding gives the calculator 960 px of content for 4 columns.
     */
    private void updateItemViewSize(int columnCount, boolean isTablet) {
        if (isTablet) {
            return;
        }
        if (bookAdapter == null) {
            return;
        }
        ViewGroup parent = getContainer();
        int parentWidth;
        if (parent == null || parent.getWidth() == 0) {
            parentWidth = DisplayUtils.getScreenWidth()
                    - getResources().getDimensionPixelSize(R.dimen.big_player_width)
                    - getResources().getDimensionPixelSize(R.dimen.x51);
            Logger.log("IxroVikClassifyListChildDetailFragment", "updateItemViewSize-[no parent width]-parentSize:" + parentWidth);

        } else {
            parentWidth = parent.getWidth();
            Logger.log("IxroVikClassifyListChildDetailFragment", "updateItemViewSize-parentSize:" + parentWidth);
        }
        parentWidth = parentWidth - getResources().getDimensionPixelSize(R.dimen.only_recycleview_h_padding);
        final int contentWidth = parentWidth;
        final float coverSize = getResources().getDimensionPixelOffset(R.dimen.book_classic_item_cover_size);
        int itemSize[] = GridLayoutCalculator.calculate(new GridSizeProvider() {
            @Override
            public int getSpacing() {
                return IxroVikClassifyListChildDetailFragment.this.getResources().getDimensionPixelSize(GridLayoutCalculator.SPACING_DIMEN);
            }

            @Override
            public int getCoverSize() {
                return (int) coverSize;
            }

            @Override
            public int getContentWidth() {
                return contentWidth;
            }

            @Override
            public int getSpanCount() {
                return columnCount;
            }

            @Override
            public float getAspectRatio() {
                return 1.0f;
            }
        });
        Logger.log("IxroVikClassifyListChildDetailFragment", "updateItemViewSize-w:" + itemSize[0] + " h:" + itemSize[1]);
        bookAdapter.setItemSize(itemSize[0], itemSize[1]);
    }

    @Override
    public void onError(int errorType) {
        if (getPageIndex() == 0) {
            refreshLayout.finishRefresh(false);
            if (errorType == 2) {
                loadStateView.showNetworkError();
            } else if (errorType == 3) {
                loadStateView.showEmpty();
            } else {
                loadStateView.showServerError();
            }
        } else {
            refreshLayout.finishLoadMore(false);
            ToastUtil.show("网络异常");
        }
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        }
        if (loadStateView != null) {
            loadStateView.refreshColors();
        }
    }

    @Override
    public void onPageEvent() {
        FragmentHelper.dispatchPageEvent(this);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
    }

    /**
     * Left empty because onViewCreated and onRetry already show the loading state.
     */
    @Override
    public void onLoading() {

    }

    @Override
    public void onRetry() {
        loadStateView.showLoading();
        loadData(true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Logger.log("IxroVikClassifyListChildDetailFragment", getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    @Override
    public void onSuccess(KwList<BookBean> kwList) {
        super.onSuccess(kwList);
        // A null or empty result shows the empty state only when no items have been loaded.
        if (null != kwList && kwList.size() > 0) {
            loadStateView.hideState();
            refreshLayout.finishLoadMore(true);
            refreshLayout.finishRefresh(true);
            List<BookBean> tmpList = kwList.getList();
            bookList.addAll(tmpList);

            // For example, 24 books keeps load-more enabled, while 10 books disables it because no
            // further page is expected.
            if (kwList.size() < pageSize) {
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
            }

            // The whole accumulated list is passed each time, not just the new page.
            bookAdapter.setData(bookList);
        } else {
            refreshLayout.finishLoadMore(true);
            refreshLayout.finishRefresh(true);
            if (bookList.isEmpty()) {
                loadStateView.showEmpty();
            } else {
                refreshLayout.setEnableLoadMore(false);
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    @Override
    protected void loadData(boolean clear) {
        super.loadData(clear);
        int pageIndex = getPageIndex();
        if (clear) {
            bookList.clear();
        }
        if (subClassifyBean == null) {
            Logger.d("IxroVikClassifyListChildDetailFragment", "loadData subClassifyBean is null");
            return;
        }
        presenter.requestBooks(subClassifyBean, pageIndex, pageSize);
    }

    @Override
    protected ClassifyDetailPresenter createPresenter() {
        return new ClassifyDetailPresenter();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity() != null ? getActivity() : MainActivity.getActiveInstance();
        if (activity instanceof MainActivity) {
            // ViewModelProvider on the same activity returns the same ClassifyViewModel instance
            // that IxroVikClassifyFragment publishes to. The observer is tied to the view
            // lifecycle, so it stops with the view.
            classifyViewModel = new ViewModelProvider(getActivity()).get(ClassifyViewModel.class);
            classifyViewModel.getClassifyList().observe(getViewLifecycleOwner(), classifyObserver);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the refresh layout and drops the observer from the shared list.
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        if (null != classifyViewModel) {
            classifyViewModel.getClassifyList().removeObserver(classifyObserver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. Resetting initialized lets the next view
        // run setupRecycler again.
        EventBus.unregister(this);
        initialized = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private final Observer<List<ClassifyBean>> classifyObserver = new Observer<List<ClassifyBean>>() {
        @Override
        public void onChanged(List<ClassifyBean> classifyBeans) {
            // The bean is replaced only when both indices are in range; otherwise the existing
            // bean, possibly the one from newInstance, is kept. setupRecycler runs even when the
            // bean is null, and loadData then skips the request.
            if (parentIndex >= 0 && parentIndex < classifyBeans.size()) {
                ClassifyBean parentBean = classifyBeans.get(parentIndex);
                List<SubClassifyBean> subs = parentBean.subClassifyBeanList;
                if (index >= 0 && index < subs.size()) {
                    subClassifyBean = subs.get(index);
                }
            }

            if (subClassifyBean != null) {
                Logger.log("IxroVikClassifyListChildDetailFragment", String.valueOf(this) + " onChanged " + subClassifyBean.className + subClassifyBean.id);
            } else {
                Logger.log("IxroVikClassifyListChildDetailFragment", String.valueOf(this) + " onChanged subClassifyBean is null ");
            }
            setupRecycler();
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The views and a new adapter are created for each view before observation begins in
        // onActivityCreated, so they exist when setupRecycler runs.
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            index = bundle.getInt("index");
            parentIndex = bundle.getInt("parentIndex");
        }

        loadStateView = new LoadStateView(view, this);
        loadStateView.showLoading();

        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = (CommonScrollBar) view.findViewById(R.id.scrollBar);
        bookAdapter = new ArtistAdapter(this);
        recyclerView = view.findViewById(R.id.recycle);
        EventBus.register(this);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}

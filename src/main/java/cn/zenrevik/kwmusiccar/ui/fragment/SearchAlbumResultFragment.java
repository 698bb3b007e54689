/*
 * Shows album search results in a paged grid with pull-to-refresh, load-more, an optional top
 * banner and full-page load states. onViewCreated builds the views in initViews, then subscribes
 * to item events and attaches the presenter. Refresh and load-more call loadData, which asks the
 * presenter for one page. The presenter answers through onDataLoaded (append and render) or
 * onLoadResult (error states). albumList is the shared state that every render, refresh and
 * favorite event works on, and showBanner decides both the grid spans and whether an ad is
 * requested.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import event.EventBus;
import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;

import presenter.SearchAlbumPresenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import app.adapter.AlbumAdapter;

import app.data.AdInfo;

import event.MessageTypes;

import app.player.QukuItemListener;

import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;

import tracking.PageTracker;

import analytics.ArgumentsTracker;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseOnlineListFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import app.activity.AutoFitGridManager;
import app.activity.ToastUtil;

import navigation.NavManager;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import app.listener.BaseListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import refresh.RefreshListener;

import page.FragmentHelper;
import page.PageCallback;
import contract.SearchAlbumView;

/**
 * Serves as the presenter's view (data, error and ad callbacks) and as the retry listener that the
 * LoadStateView built in initViews calls back into.
 */
public class SearchAlbumResultFragment extends BaseOnlineListFragment<SearchAlbumView, SearchAlbumPresenter, AlbumInfo>
        implements SearchAlbumView, LoadStateView.OnRetryListener, PageCallback, EventSubscriber {
    private static final String TAG = "SearchAlbumResultFragment";
    /**
     * Page size sent with every search request, for both refresh and load-more.
     */
    private int pageSize = 24;
    private LoadStateView stateHelper;
    private RecyclerView recycleView;
    private AlbumAdapter albumAdapter;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    /**
     * Holds every album fetched since the last refresh, across pages; refresh clears it,
     * onDataLoaded appends to it, and favorite events add or remove entries.
     */
    private List<AlbumInfo> albumList = new ArrayList<>();
    /**
     * Read from the "key" argument in onCreate; stays null when the fragment has no arguments.
     */
    private String searchKeyword;
    /**
     * Passed to every search and compared with TYPE_COLLECTION in onAlbumFavorite; favorite events
     * edit the list only when the two are equal.
     */
    private int searchType = -1;
    /**
     * When true, position 0 takes two spans and loadData also requests the search banner ad; it
     * changes only through onBannerToggle.
     */
    private boolean showBanner = false;

    public SearchAlbumResultFragment() {
        super.setContentLayoutId(R.layout.only_recycleview);
    }

    /**
     * Attached to QUKU_ITEM bus messages while the view exists and forwards each callback's item
     * and favorite flag to onAlbumFavorite.
     */
    private BaseListener itemListener = new QukuItemListener() {
        @Override
        public void onQukuItemPlay(BaseQukuItem baseQukuItem, boolean favorite) {
            onAlbumFavorite(baseQukuItem, favorite);
        }
    };

    /**
     * Scans by id so a repeated favorite event adds no duplicate; when the id already exists,
     * nothing is added and nothing is re-rendered.
     */
    private void addAlbum(BaseQukuItem album) {
        boolean exist = false;
        for (AlbumInfo albumInfo : albumList) {
            if (albumInfo.getId() == album.getId()) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            // The cast holds because onAlbumFavorite only passes AlbumInfo items.
            albumList.add((AlbumInfo) album);
            refreshAlbumList(albumList);
        }
    }

    /**
     * Removes every entry with a matching id through the iterator, so the list can shrink during
     * the loop; it re-renders even when nothing matched.
     */
    private void removeAlbum(BaseQukuItem album) {
        Iterator<AlbumInfo> iterator = albumList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == album.getId()) {
                iterator.remove();
            }
        }
        refreshAlbumList(albumList);
    }


    private void initViews(View view) {
        if (stateHelper != null && recycleView == view.findViewById(R.id.recycle)) {
            return;
        }
        // Views are built only once per view; a later call for the same view keeps the existing
        // references and skips all setup below.
        stateHelper = new LoadStateView(view, this);
        stateHelper.showLoading();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recycleView = view.findViewById(R.id.recycle);
        AppDelegate appDelegate = ModuleFacade.impl;
        appDelegate.getUserInfoProvider().bind(recycleView);
        albumAdapter = new AlbumAdapter(this);

        // In auto-fit mode AutoFitGridManager picks the columns from cover width and spacing,
        // reports changes to onColumnChanged, and asks spanSizeFor for the banner span.
        if (appDelegate.isAutoPlayEnabled()) {
            // The right padding is set to the left padding so the grid has equal side padding.
            recycleView.setPadding(recycleView.getPaddingLeft(), recycleView.getPaddingTop(), recycleView.getPaddingLeft(), recycleView.getPaddingBottom());
            int coverWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int columnSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            int rowSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            new AutoFitGridManager(recycleView, coverWidth, columnSpace, rowSpace, this::onColumnChanged, this::spanSizeFor);
        } else {
            // Fixed grid: 3 columns in portrait, 4 in landscape; item sizes are computed only in
            // landscape.
            boolean isPortraitScreen = DeviceUtils.isPortrait();
            int spanCount = spanCountFor(isPortraitScreen);
            // The adapter was created a few lines above; without it, updateItemViewSize would
            // return before setting any size.
            updateItemViewSize(spanCount, isPortraitScreen);
            GridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
            int interval = (int) getResources().getDimension(R.dimen.x15);
            // Uses the same span count as the layout manager so the spacing matches the columns.
            GridSpacingDecoration decoration = new GridSpacingDecoration(spanCount, interval, true);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // the banner at the top spans two columns
                    if (position == 0 && showBanner) {
                        return 2;
                    }
                    return 1;
                }
            });
            recycleView.setLayoutManager(layoutManager);
            recycleView.addItemDecoration(decoration);
        }
        onRecyclerViewCreated(recycleView);
        recycleView.setAdapter(albumAdapter);
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ScrollStatistics.INSTANCE.onScrollStateChanged(2, "ALBUM_LIST", newState);
                // visibleListener comes from the base class and may be unset, hence the null
                // check.
                if (visibleListener != null) {
                    visibleListener.onVisible(newState);
                }
            }
        });
        albumAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // Only album items navigate; any other item type at the clicked position is
                // ignored.
                if (adapter.getItem(position) instanceof AlbumInfo) {
                    AlbumInfo album = (AlbumInfo) adapter.getItem(position);
                    String name = SourceType.makeNoEmptyStr(album.getName());
                    // The source chain is this page's source type with the album name appended;
                    // makeNoEmptyStr keeps that child name from being empty.
                    SourceType sourceType = SourceType.makeSourceTypeWithRoot(SearchAlbumResultFragment.this.getSourceType()).appendChild(name);
                    Bundle bundle = BaseKuwoFragment.createArguments(name, sourceType);
                    bundle.putSerializable("album", album);
                    NavManager.navigateToFragmentWithArgs(AlbumMusicFragment.class, bundle);
                }
            }
        });
        albumAdapter.setOnBannerChangeListener((adapter, position, visible) -> onBannerToggle(adapter, position, visible));
        initRefresh();
        // When the list survives a view rebuild, it is shown again at once instead of waiting for
        // a new load.
        if (!albumList.isEmpty()) {
            refreshAlbumList(albumList);
        }
    }


    /**
     * Passes the column value from AutoFitGridManager to the adapter as both size arguments.
     */
    private void onColumnChanged(Integer column) {
        albumAdapter.setItemSize(column, column);
    }

    /**
     * Same rule as the fixed-grid SpanSizeLookup, so both layout modes give the banner two spans.
     */
    private Integer spanSizeFor(Integer position, Integer column) {
        return position == 0 && showBanner ? 2 : 1;
    }

    /**
     * Reacts only to a real change, so repeated notices with the same visibility cause no
     * re-render; the re-render hands the new flag to setAlbums.
     */
    private void onBannerToggle(BaseListAdapter adapter, int position, boolean visible) {
        if (visible != showBanner) {
            showBanner = visible;
            refreshAlbumList(albumList);
        }
    }

    /**
     * Applies only to AlbumInfo items in a collection search: true adds the album, false removes
     * it.
     */
    private void onAlbumFavorite(BaseQukuItem item, boolean favorite) {
        if (item instanceof AlbumInfo && searchType == SearchAlbumPresenter.TYPE_COLLECTION) {
            if (favorite) {
                addAlbum(item);
            } else {
                removeAlbum(item);
            }
        }
    }

    private void refreshAlbumList(List<AlbumInfo> album) {
        // The favorite listener is attached in onViewCreated, after initViews builds the adapter.
        // A call arriving before the adapter exists stops here.
        if (null == albumAdapter) {
            return;
        }
        albumAdapter.setAlbums(album, showBanner);
        // A list emptied by removing its last favorite switches to the empty state.
        if (album.size() <= 0) {
            stateHelper.showEmpty();
        } else {
            stateHelper.hideState();
        }
    }

    @Override
    protected SearchAlbumPresenter createPresenter() {
        return new SearchAlbumPresenter();
    }

    private void initRefresh() {
        refreshLayout.initStyle();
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

    private int spanCountFor(boolean isPortraitScreen) {
        return isPortraitScreen ? 3 : 4;
    }

    /**
     * Landscape only: it computes a square item size from the width available to the grid and
     * stores it in the adapter.
     */
    private void updateItemViewSize(int spanCount, boolean isPortraitScreen) {
        if (isPortraitScreen) {
            return;
        }
        if (null == albumAdapter) {
            return;
        }
        int width = 0;
        ViewGroup parent = getContainer();
        // A width of 0 means the container has not been laid out yet, so the width is estimated
        // instead.
        if (parent == null || parent.getWidth() == 0) {
            // For example, a 1920 px screen with a 600 px player and a 51 px margin gives 1269 px
            // before the horizontal padding is taken off.
            width = DisplayUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.big_player_width) - getResources().getDimensionPixelSize(R.dimen.x51);
            Logger.info(TAG, "updateItemViewSize-[no parent width]-parentSize:" + width);
        } else {
            width = parent.getWidth();
            Logger.info(TAG, "updateItemViewSize-parentSize:" + width);
        }
        int finalWidth = width - getResources().getDimensionPixelSize(R.dimen.only_recycleview_h_padding);
        int[] items = GridLayoutCalculator.calculate(new GridSizeProvider() {
            @Override
            public int getAvailableWidth() {
                return finalWidth;
            }

            @Override
            public int getSpanCount() {
                return spanCount;
            }

            @Override
            public int getSpacing() {
                return getResources().getDimensionPixelSize(GridLayoutCalculator.SPACING_DIMEN);
            }

            @Override
            public int getItemWidth() {
                return getResources().getDimensionPixelOffset(R.dimen.search_result_album_size);
            }

            @Override
            public float getAspectRatio() {
                return 1.0f;
            }
        });
        // items[0] is the width and items[1] the height, in that order for setItemSize.
        Logger.info(TAG, "updateItemViewSize-w:" + items[0] + " h:" + items[1]);
        albumAdapter.setItemSize(items[0], items[1]);
    }

    @Override
    protected void reportPageIn() {
        super.reportPageIn();
        if (albumAdapter != null) {
            albumAdapter.setPageVisible(true);
        }
    }


    @Override
    public String getPageType() {
        return "SearchResultAlbum";
    }

    @Override
    public void onLoadResult(int loadState) {
        // Page 0 is a first load or a refresh, so a failure replaces the whole page: 2 shows the
        // network error, 3 the empty state, and any other value the server error.
        if (getPageIndex() == 0) {
            refreshLayout.finishRefresh(false);
            if (loadState == 2) {
                stateHelper.showNetworkError();
            } else if (loadState == 3) {
                stateHelper.showEmpty();
            } else {
                stateHelper.showServerError();
            }
        } else {
            // A failed later page keeps the albums already shown and only ends the load-more
            // spinner with a toast.
            refreshLayout.finishLoadMore(false);
            ToastUtil.show("网络异常");
        }
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        // Can run before the views exist, so each view is null-checked; the adapter rebinds all
        // items.
        super.updateLoginState(isLogin);
        if (stateHelper != null) {
            stateHelper.refreshColors();
        }
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNetworkRetry() {
        FragmentHelper.retryNetwork(this);
    }

    @Override
    public void onRetry() {
        // Retry reloads from the first page, which clears the current list.
        stateHelper.showLoading();
        loadData(true);
    }

    @Override
    public void onEmptyAction() {

    }

    @Override
    public void onDataLoaded(KwList<AlbumInfo> arr) {
        // Hides the state view and ends both refresh and load-more, since this callback does not
        // say which one started the request.
        super.onDataLoaded(arr);
        stateHelper.hideState();
        refreshLayout.finishLoadMore(true);
        refreshLayout.finishRefresh(true);
        List<AlbumInfo> data = arr.getList();
        albumList.addAll(data);
        // Load-more turns off once the stored count equals the total; with a total of 50 and pages
        // of 24, it stays on after 24 and 48 and turns off at 50.
        if (albumList.size() == arr.getTotal()) {
            refreshLayout.setLoadMoreEnabled(false);
        } else {
            refreshLayout.setLoadMoreEnabled(true);
        }
        refreshAlbumList(albumList);
    }

    @Override
    protected void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // The page index is read after the base class's loadData has run.
        int pageIndex = getPageIndex();
        if (isRefresh) {
            // A refresh empties the list before the request, so the append in onDataLoaded starts
            // over.
            albumList.clear();
        }
        PageTracker.reportPage(getPageType());
        ArgumentsTracker.track(getArguments());
        presenter.search(searchType, searchKeyword, pageIndex, pageSize);
        // The banner ad is requested only while a banner slot is shown.
        if (showBanner) {
            presenter.loadAd(AdType.SEARCH_ALBUM_BANNER);
        }
    }

    @Override
    public void onAdsLoaded(List<AdInfo> datas, AdType type) {
        albumAdapter.setAdData(datas, type);
    }

    @Override
    protected void reportPageOut() {
        super.reportPageOut();
        if (albumAdapter != null) {
            albumAdapter.setPageVisible(false);
        }
    }

    @Override
    public void onAdLoadedSingle(AdType position) {
        albumAdapter.setAdType(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyword is set before the view exists, so the first loadData already has it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchKeyword = bundle.getString("key");
        }
    }

    @Override
    public void onDestroyView() {
        if (null != albumAdapter) {
            albumAdapter.release();
        }
        if (null != refreshLayout) {
            refreshLayout.release();
        }
        // This pairs with the attach in onViewCreated, so a recreated view attaches the same
        // listener again.
        EventBus.getInstance().detach(MessageTypes.QUKU_ITEM, itemListener);
        super.onDestroyView();
        // Unregisters after the base teardown; onViewCreated registers again when a new view is
        // built.
        EventBus.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are built before any subscription, so bus events and presenter callbacks find the
        // adapter, state view and refresh layout in place.
        initViews(view);
        EventBus.getInstance().attach(MessageTypes.QUKU_ITEM, itemListener);
        // Attaching here ties the presenter to this view each time a view is created.
        presenter.attachView(this);
        EventBus.register(this);
    }
}

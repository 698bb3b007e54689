package cn.zenrevik.kwmusiccar.ui.fragment;

import presenter.ArtistSearchPresenter;

import app.adapter.SearchArtistAdapter;
import events.QukuEventKeys;
import app.player.QukuItemListener;
import app.player.event.EmptyPlaylistListener;
import event.EventBus;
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
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseOnlineListFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import app.activity.AutoFitGridManager;
import app.activity.ToastUtil;

import baseadapter.BaseListAdapter;

import decoration.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tracking.ScrollStatistics;

import app.listener.BaseListener;
import event.EventKeys;

import navigation.BundleUtils;
import navigation.NavManager;

import refresh.RefreshListener;

import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;

import contract.ArtistSearchView;
import page.FragmentHelper;
import page.PageCallback;

/**
 * 搜索结果-歌手
 */
public class SearchArtistResultFragment extends BaseOnlineListFragment<ArtistSearchView, ArtistSearchPresenter, ArtistInfo>
        implements ArtistSearchView, LoadStateView.OnRetryListener, PageCallback, EventSubscriber {

    /**
     * Holds every page loaded since the last first-page load. loadData(true) clears it,
     * onDataLoaded appends each page, and selection events add or remove single entries.
     */
    private List<ArtistInfo> results = new ArrayList<>();

    private String searchKey;

    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private RecyclerView recyclerView;
    private SearchArtistAdapter artistAdapter;
    private LoadStateView stateHelper;


    /**
     * Number of results requested per page. Whether more pages exist is decided by comparing the
     * accumulated count with the server total, not with this size.
     */
    private int pageSize = 24;
    private int searchType = -1;
    /**
     * Item selection events only have an effect when searchType is 16 and the item is an
     * ArtistInfo. This keeps the liked-artist list in step without a reload.
     */
    private BaseListener itemSelectionListener = (QukuItemListener) (baseQukuItem, selected)
            -> onSelectionChanged(baseQukuItem, selected);
    /**
     * Reloads from the first page when the music list changes in a way that matters for the
     * current searchType. All other types ignore these events.
     */
    private EmptyPlaylistListener emptyPlaylistListener = new EmptyPlaylistListener() {
        @Override
        public void onListDiff(String message, List<Music> oldList, List<Music> newList) {
            switch (searchType) {
                //下载列表
                case ArtistSearchPresenter.TYPE_DOWNLOAD:
                    // For this type the message must be non-null, because equals is called on it.
                    if (message.equals("download.finish")) {
                        loadData(true);
                    }
                    break;
                //我喜欢的歌手
                case ArtistSearchPresenter.TYPE_COLLECTION:
                    // Only this exact message text triggers a reload.
                    if (message.equals("\u6211\u559c\u6b22\u542c")) {
                        loadData(true);
                    }
                    break;
                case ArtistSearchPresenter.TYPE_LOCAL:
                    // For type 19, only a change where both lists are null triggers a reload.
                    if (null == oldList && null == newList) {
                        loadData(true);
                    }
                    break;
            }
        }
    };

    public SearchArtistResultFragment() {
        // The layout must contain the refreshLayout, scrollBar and recycle views that initView
        // looks up.
        setContentLayoutId((R.layout.only_recycleview));
    }

    /**
     * Skips the add when an entry with the same id is already present, so repeated selection
     * events never duplicate an artist. The adapter and empty state are refreshed only when
     * something was added.
     */
    private void addItem(BaseQukuItem item) {
        boolean isExists = false;
        for (ArtistInfo result : results) {
            if (result.getId() == item.getId()) {
                isExists = true;
                break;
            }
        }
        if (!isExists) {
            results.add((ArtistInfo) item);
            refreshAdapter(results);
        }
    }


    /**
     * Load-more asks for the next page and keeps current results. Pull-to-refresh starts again
     * from the first page and clears them.
     */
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
     * Removes every entry with a matching id, not just the first. It always refreshes, so the
     * empty view appears once the last entry is gone.
     */
    private void removeItem(BaseQukuItem item) {
        for (Iterator<ArtistInfo> iterator = results.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getId() == item.getId()) {
                iterator.remove();
            }
        }
        refreshAdapter(results);
    }

    /**
     * Type 19 gets one extra column on tablets (4 instead of 3) and two extra otherwise (6 instead
     * of 4). The initial 4 is always overwritten.
     */
    private int calcColumnCount(boolean isTablet) {
        int columnCount = 4;
        if (isTablet) {
            if (searchType == ArtistSearchPresenter.TYPE_LOCAL) {
                columnCount = 4;
            } else {
                columnCount = 3;
            }
        } else {
            if (searchType == ArtistSearchPresenter.TYPE_LOCAL) {
                columnCount = 6;
            } else {
                columnCount = 4;
            }
        }
        return columnCount;
    }


    private void initView(final View view) {
        // stateHelper doubles as the initialised flag: when it is non-null, all view setup is
        // skipped.
        if (stateHelper != null) {
            return;
        }

        stateHelper = new LoadStateView(view, this);
        stateHelper.showLoading();
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle);
        AppDelegate moduleFacade = ModuleFacade.impl;
        moduleFacade.getUserInfoProvider()
                .attach(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every scroll state change is reported to statistics under this list name.
                ScrollStatistics.instance.report(2, "ARTIST_LIST", newState);
                if (visibleListener != null) {
                    visibleListener.onVisible(newState);
                }
            }
        });
        artistAdapter = new SearchArtistAdapter(this);
        boolean autoPlayEnabled = moduleFacade.isAutoPlayEnabled();
        // With auto-play enabled, columns and cover width come from AutoFitGridManager and its
        // callback. Otherwise the column count is fixed and covers are sized by updateItemSize.
        // Right padding is made equal to left padding.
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
            // Must run after artistAdapter is created, because updateItemSize returns early while
            // the adapter is null.
            updateItemSize(columnCount, isTablet);
            KwGridLayoutManager gridLayoutManager = new KwGridLayoutManager(getContext(), columnCount, GridLayoutManager.VERTICAL, false);
            GridSpacingDecoration spacingDecoration = new GridSpacingDecoration(columnCount,
                    (int) getResources().getDimension(R.dimen.x35), true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(spacingDecoration);
        }

        onRecyclerViewCreated(recyclerView);
        recyclerView.setAdapter(artistAdapter);

        artistAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                if (adapter.getItem(position) instanceof ArtistInfo) {
                    ArtistInfo artistInfo = (ArtistInfo) adapter.getItem(position);
                    String pName = SourceType.makeNoEmptyStr(artistInfo.getName());
                    Class fragmentClass;
                    Bundle args;
                    SourceType sourceType;

                    args = BaseKuwoFragment.createArguments(pName,
                            SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pName));
                    args.putSerializable("artistInfo", artistInfo);

                    // The initial type -1 and type 16 open the artist's music page with
                    // artistInfo. Any other type opens the local music list, keyed by type and
                    // position.
                    if (searchType == -1) {
                        fragmentClass = ArtistMusicFragment.class;
                        NavManager.navigateToFragmentWithArgs(fragmentClass, args);
                    } else if (searchType == ArtistSearchPresenter.TYPE_COLLECTION) {
                        //我喜欢的歌手
                        fragmentClass = ArtistMusicFragment.class;
                        NavManager.navigateToFragmentWithArgs(fragmentClass, args);
                    } else {
                        fragmentClass = LocalMusicListFragment.class;
                        pageName = SourceType.makeNoEmptyStr(artistInfo.getName());
                        sourceType =
                                SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(pageName);
                        // This replaces the bundle built above, so artistInfo is not passed along
                        // on this path.
                        args = BundleUtils.newBuilder()
                                .put("type", searchType)
                                .put("pos", position)
                                .put("title", pageName)
                                .setTitle(pageName)
                                .setSourceType(sourceType)
                                .put("clearMusicTag", Boolean.FALSE)
                                .build();
                        NavManager.navigateToFragmentWithArgs(fragmentClass, args);
                    }
                }
            }
        });
        initRefreshLayout();
        if (!results.isEmpty()) {
            refreshAdapter(results);
        }
    }

    private void onCellWidthChanged(Integer autoFillWidth) {
        // Auto-fit cells are square: the same width is used for both sides.
        artistAdapter.setCoverSize(autoFillWidth, autoFillWidth);
    }

    private void onSelectionChanged(BaseQukuItem baseQukuItem, boolean selected) {
        if (baseQukuItem instanceof ArtistInfo
                && searchType == ArtistSearchPresenter.TYPE_COLLECTION) {
            if (selected) {
                addItem(baseQukuItem);
            } else {
                removeItem(baseQukuItem);
            }
        }
    }

    /**
     * The adapter may still be null, but stateHelper is used unconditionally, so this must only be
     * called after initView. An empty list shows the empty state.
     */
    private void refreshAdapter(List<ArtistInfo> data) {
        if (null != artistAdapter) {
            artistAdapter.setArtists(data);
        }
        if (data.size() <= 0) {
            stateHelper.showEmpty();
        } else {
            stateHelper.hideState();
        }
    }

    /**
     * Tablets keep the adapter's default cover size.
     */
    private void updateItemSize(int columnCount, boolean isTablet) {
        if (isTablet) {
            return;
        }
        if (artistAdapter == null) {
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
            Logger.info("SearchArtistResultFragment", "updateItemViewSize-[no parent width]-parentSize:" + parentSize);
        } else {
            parentSize = parent.getWidth();
            Logger.info("SearchArtistResultFragment", "updateItemViewSize-parentSize:" + parentSize);
        }

        final int availableWidth = parentSize - getResources().getDimensionPixelSize(R.dimen.only_recycleview_h_padding);
        final float itemWidth = getResources().getDimensionPixelOffset(R.dimen.search_result_artist_w);
        final float itemHeight = getResources().getDimensionPixelOffset(R.dimen.search_result_artist_h);

        // resultLayout[0] is the cover width and resultLayout[1] the height, in the order
        // setCoverSize takes them.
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
                // Falls back to a square ratio when either dimension resolves to 0, which also
                // avoids dividing by zero.
                if (0 != itemHeight && 0 != itemWidth) {
                    return itemWidth / itemHeight;
                }
                return 1;
            }
        });
        Logger.info("SearchArtistResultFragment", "updateItemViewSize-w:" + resultLayout[0] + " h:" + resultLayout[1]);

        artistAdapter.setCoverSize(resultLayout[0], resultLayout[1]);
    }

    @Override
    public void onLoadFinished(int errorCode) {
        // On the first page an error replaces the content with a state view: 2 shows a network
        // error, 3 clears the list so the empty view shows, and anything else shows a server
        // error. On later pages, items already loaded stay and only a toast is shown.
        if (getPageIndex() == 0) {
            refreshLayout.setContentEnabled(false);
            if (errorCode == 2) {
                stateHelper.showNetworkError();
            } else if (errorCode == 3) {
                results.clear();
                refreshAdapter(results);
            } else {
                stateHelper.showServerError();
            }
        } else {
            refreshLayout.setRefreshing(false);
            ToastUtil.postToastForced("网络异常");
        }
    }

    /**
     * Redraws state colours and items when login or VIP state changes.
     */
    @Override
    protected void updateLoginState(boolean isVipUser) {
        super.updateLoginState(isVipUser);
        if (stateHelper != null) {
            stateHelper.refreshColors();
        }
        if (artistAdapter != null) {
            artistAdapter.notifyDataSetChanged();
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
     * exactly. Example: with a total of 50 and a page size of 24, counts of 24 and 48 keep more
     * pages available, and 50 stops it.
     */
    @Override
    public void onDataLoaded(KwList<ArtistInfo> data) {
        super.onDataLoaded(data);
        refreshLayout.setRefreshing(true);
        refreshLayout.setContentEnabled(true);
        stateHelper.hideState();
        List<ArtistInfo> curPageResults = data.getList();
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
        int pn = getPageIndex();
        if (first) {
            // Cleared before the request is sent, so the first page's response replaces the list
            // instead of appending to it.
            results.clear();
        }
        PageTracker.trackPage(getPageType());
        ArgumentsTracker.track(getArguments());
        presenter.search(searchType, searchKey, pn, pageSize);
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
    public void onDestroyView() {
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        if (artistAdapter != null) {
            artistAdapter.release();
        }
        EventBus.getInstance().removeListener(EventKeys.MUSIC_LIST_CHANGED, emptyPlaylistListener);
        EventBus.getInstance().removeListener(QukuEventKeys.ITEM_SELECTION_CHANGED, itemSelectionListener);
        stateHelper = null;
        super.onDestroyView();
        SubscriberRegistry.unregister(this);
    }

    @Override
    protected ArtistSearchPresenter createPresenter() {
        return new ArtistSearchPresenter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The presenter is attached only after the views exist, because its callbacks use
        // refreshLayout and stateHelper.
        presenter.attachView(this);
        // Both listeners are registered here and removed in onDestroyView.
        EventBus.getInstance().addListener(EventKeys.MUSIC_LIST_CHANGED, emptyPlaylistListener);
        EventBus.getInstance().addListener(QukuEventKeys.ITEM_SELECTION_CHANGED, itemSelectionListener);
        SubscriberRegistry.register(this);
    }

    @Override
    public String getPageType() {
        return "SearchResultAuthor";
    }
}

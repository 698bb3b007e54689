/*
 * Displays a paged grid of albums for a list type read from the fragment arguments, loads them
 * through an AlbumResultPresenter and opens an album's track page on tap. Loading starts lazily on
 * first visibility. The presenter answers through onAlbumsLoaded or onLoadStatus. Pull-to-refresh
 * restarts from page 0, and load-more asks for the next page. On the collection list,
 * collection-change events add or remove albums in place without reloading. Grid cells are sized
 * either by an auto-fit manager or from a fixed column count of 3 or 4, depending on a module flag
 * and the window size.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import app.ui.EventSubscriber;
import screen.SubscriberRegistry;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;

import presenter.AlbumResultPresenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CollectionAlbumAdapter;

import baseadapter.BaseListAdapter;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import navigation.NavManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.data.AdInfo;

import app.player.QukuItemListener;

import refresh.RefreshListener;

import app.activity.MusicUtils;
import app.activity.AutoFitGridManager;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import app.listener.BaseListener;
import event.EventBus;

import message.ListenerMgr;

import app.delegate.ModuleFacade;

import page.AlbumResultView;
import page.FragmentHelper;
import page.PageCallback;

public class LocalAlbumResultFragment extends BaseMvpFragment<AlbumResultView, AlbumResultPresenter> implements AlbumResultView, LoadStateView.OnRetryListener, PageCallback, EventSubscriber {

    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    private RecyclerView albumList;

    private LoadStateView stateView;

    private CollectionAlbumAdapter adapter;
    /**
     * Read from the key_musiclist_type argument; stays -1 when there are no arguments or the key
     * is absent.
     */
    private int listType = -1;
    private String searchKeyword;

    /**
     * Gathers every page loaded since the last refresh and is the same list handed to the adapter.
     */
    private List<AlbumInfo> albums = new ArrayList<>();
    /**
     * Zero-based page to request next; it advances only after a successful load that leaves more
     * items.
     */
    private int page = 0;
    private int pageSize = 24;

    public LocalAlbumResultFragment() {
        setContentLayoutId(R.layout.local_only_recycleview);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);

        // The view is attached only here, so no request is made before the fragment is first
        // shown.
        presenter.attachView(this);
        loadAlbums(true);
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        loadAlbums(true);
    }

    @Override
    public void onLoadStatus(int state) {
        // page is still 0 when the first page fails, so the whole list is replaced by a state
        // view: code 2 shows the network error, code 3 the empty view and any other code the
        // server error. A failure on a later page keeps the loaded albums, closes load-more and
        // only shows a toast.
        if (page == 0) {
            refreshLayout.finishRefresh(false);

            if (state == 2)
                stateView.showNetworkError();
            else if (state == 3)
                stateView.showEmpty();
            else
                stateView.showServerError();
        } else {
            refreshLayout.finishLoadMore(false);
            showErrorToast(state);
        }
    }

    @Override
    public void onNoData() {

    }

    @Override
    public void onAlbumsLoaded(KwList<AlbumInfo> data) {
        // Both finish calls run because either a refresh or a load-more may have sent this
        // request.
        stateView.hideState();
        refreshLayout.finishLoadMore(true);
        refreshLayout.finishRefresh(true);

        List<AlbumInfo> directResult = data.getList();
        // Results are appended, so a refresh depends on loadAlbums having cleared the list
        // beforehand.
        albums.addAll(directResult);
        // Load-more turns off once the pages requested so far cover data.getTotal(); otherwise page
        // advances. For example, with pageSize 24 and a total of 50, pages of 24, 24 and 2 end at
        // 50 after three requests.
        if ((page + 1) * pageSize >= data.getTotal()) {
            refreshLayout.setEnableLoadMore(false);
        } else {
            page++;
            refreshLayout.setEnableLoadMore(true);
        }
        refreshAdapter(albums);
    }

    @Override
    public void onAdsLoaded(List<AdInfo> data, AdType adType) {

    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return albumList;
    }

    @Override
    public void onAdShown(AdType adType) {

    }

    @Override
    protected AlbumResultPresenter createPresenter() {
        return new AlbumResultPresenter();
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        initViews(root);

        // This registration pairs with the unregister in onDestroyView, so it matches the view's
        // lifetime.
        SubscriberRegistry.register(this);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The collection listener spans the fragment's life and is removed in onDestroy;
        // onCollectChanged ignores events unless this is the collection list.
        EventBus.getInstance().register(ListenerMgr.COLLECTION_CHANGE_8, itemListener);

        Bundle arguments = getArguments();
        if (arguments != null) {
            listType = arguments.getInt("key_musiclist_type", -1);
        }

        // Only the collection list triggers the throttled cloud sync.
        if (listType == AlbumResultPresenter.LIST_COLLECTION) {
            MusicUtils.syncCloudThrottled();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // refreshLayout is null if the view was never created.
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        EventBus.getInstance().unregister(ListenerMgr.COLLECTION_CHANGE_8, itemListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscriberRegistry.unregister(this);
    }

    private void initViews(View root) {
        stateView = new LoadStateView(root, this);
        // The loading state stays visible until the first result or error arrives.
        stateView.showLoading();

        refreshLayout = root.findViewById(R.id.refreshLayout);
        scrollBar = root.findViewById(R.id.scrollBar);
        albumList = root.findViewById(R.id.recycle);
        adapter = new CollectionAlbumAdapter(this);

        // In auto-fit mode, cells are sized through a callback from the recycler's width; the else
        // branch uses a fixed column count and computes the cover size once.
        if (ModuleFacade.impl.isAutoFitGrid()) {
            int paddingRight = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_local_padding_right);
            // Only the right padding is replaced; the other three sides keep their current values.
            albumList.setPadding(albumList.getPaddingLeft(), albumList.getPaddingTop(), paddingRight, albumList.getPaddingBottom());

            int width = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int columnSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            int rowSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            // The callback receives one size, which updateGridSize uses for both item width and
            // height.
            new AutoFitGridManager(albumList, width, columnSpace, rowSpace, (size) -> updateGridSize(size));
        } else {
            boolean isBigWindow = DeviceUtils.isBigWindow();
            int columnCount = getColumnCount(isBigWindow);
            // Must come after the adapter is created above, since computeCoverSize returns early
            // when the adapter is null.
            computeCoverSize(columnCount, isBigWindow);
            KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), columnCount, 1, false);
            GridSpacingDecoration itemDecoration =
                    new GridSpacingDecoration(columnCount, (int) getResources().getDimension(R.dimen.x9), true);

            albumList.setLayoutManager(layoutManager);
            albumList.addItemDecoration(itemDecoration);
        }

        albumList.setAdapter(adapter);
        albumList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll state change is reported for statistics and passed on to
                // visibleListener when one is set.
                ScrollStatistics.instance.onScrollStateChanged(2, "ALBUM_LIST", newState);
                if (visibleListener != null) {
                    visibleListener.onVisible(newState);
                }
            }
        });
        onRecyclerViewCreated(albumList);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // Items that are not AlbumInfo are ignored.
                if (adapter.getItem(position) instanceof AlbumInfo) {
                    AlbumInfo album = (AlbumInfo) adapter.getItem(position);
                    // The non-empty name serves both as the page title and as the child of the
                    // source-type path; the album itself is passed as a serializable argument.
                    String albumName = SourceType.makeNoEmptyStr(album.getName());
                    Bundle bundle = BaseKuwoFragment.createArguments(albumName,
                            SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(albumName));
                    bundle.putSerializable("album", album);
                    NavManager.navigateToFragmentWithArgs(AlbumMusicFragment.class, bundle);
                }
            }
        });

        initRefresh();
    }

    private void updateGridSize(Integer size) {
        adapter.setItemSize(size, size);
    }

    private int getColumnCount(boolean isBigWindow) {
        return isBigWindow ? 3 : 4;
    }

    private BaseListener itemListener = (QukuItemListener) (data, add) -> onCollectChanged(data, add);

    private void onCollectChanged(BaseQukuItem data, boolean add) {
        // Applies changes only for album items while this fragment shows the collection list.
        if (!(data instanceof AlbumInfo) || (listType != AlbumResultPresenter.LIST_COLLECTION)) {
            return;
        }

        if (add) {
            addAlbum(data);
        } else {
            removeAlbum(data);
        }
    }

    /**
     * Matches existing entries on getId() compared with ==. A new album goes to the front, and a
     * duplicate changes nothing.
     */
    private void addAlbum(BaseQukuItem data) {
        boolean exist = false;
        for (AlbumInfo item : albums) {
            if (item.getId() == data.getId()) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            albums.add(0, (AlbumInfo) data);
            refreshAdapter(albums);
        }
    }

    private void removeAlbum(BaseQukuItem data) {
        // Removes every entry whose id equals the item's, so duplicates all go; the adapter is
        // refreshed even when nothing matched.
        Iterator<AlbumInfo> iterator = albums.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == data.getId()) {
                iterator.remove();
            }
        }

        refreshAdapter(albums);
    }

    private void initRefresh() {
        // Pull-to-refresh reloads from page 0, and load-more requests the current value of page.
        refreshLayout.initRefreshStyle();
        refreshLayout.setScrollBar(scrollBar);
        refreshLayout.setRefreshListener(new RefreshListener() {
            @Override
            public void onLoadMore() {
                loadAlbums(false);
            }

            @Override
            public void onRefresh() {
                loadAlbums(true);
            }
        });
    }

    private void loadAlbums(boolean refresh) {
        // A refresh resets to page 0 and empties the gathered list before requesting; a load-more
        // keeps both.
        if (refresh) {
            page = 0;
            albums.clear();
        }

        presenter.requestAlbums(listType, searchKeyword, page, pageSize);
    }

    private void refreshAdapter(List<AlbumInfo> albums) {
        if (adapter == null) {
            return;
        }

        adapter.setData(albums);
        // An empty list, for example after the last collected album is removed, shows the empty
        // state.
        if (albums.size() <= 0) {
            stateView.showEmpty();
        } else {
            stateView.hideState();
        }
    }

    private void computeCoverSize(int columnCount, boolean isBigWindow) {
        // Big windows return here and leave the item size unset by this method.
        if (isBigWindow) {
            return;
        }

        if (adapter == null) {
            return;
        }

        ViewGroup viewGroup = getRecyclerView();
        int viewGroupWidth;
        // Before the first layout pass getWidth() is 0, so the width is estimated as the screen
        // width minus the x51 dimension.
        if (viewGroup != null && viewGroup.getWidth() != 0) {
            viewGroupWidth = viewGroup.getWidth();
        } else {
            viewGroupWidth = DisplayUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.x51);
        }

        int finalViewGroupWidth = viewGroupWidth;
        // The calculator gets the container width, the column count, x24 spacing, the album-size
        // dimension as item width and aspect ratio 1.0; element 0 of the result becomes the item
        // width and element 1 the height.
        int[] coverSize = GridLayoutCalculator.calculate(new GridSizeProvider() {
            @Override
            public int getContainerWidth() {
                return finalViewGroupWidth;
            }

            @Override
            public int getColumnCount() {
                return columnCount;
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
                return 1.0f;
            }
        });

        adapter.setItemSize(coverSize[0], coverSize[1]);
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);

        // Recolours the state view and rebinds the cells for the new flag; both may still be null
        // before the view is built.
        if (stateView != null) {
            stateView.refreshColors();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoginChanged() {
        FragmentHelper.onLoginChanged(this);
    }
}

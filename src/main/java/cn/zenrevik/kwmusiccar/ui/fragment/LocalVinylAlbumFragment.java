/*
 * Shows a grid of the collected vinyl albums held by VinylManager. On first visibility it
 * registers for VinylManager refresh events and asks the manager to fetch; each event redraws the
 * grid from getCollectedAlbums. albumsRequested records that the fetch has started, so a view that
 * is created again is filled straight from the manager's list. The EventBus listener lives from
 * onFirstVisible to onDestroy, while the SubscriberRegistry registration follows the view.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;
import screen.SubscriberRegistry;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.vinyl.VinylListAdapter;

import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.vinylmusic.VinylMusicFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import app.activity.AutoFitGridManager;
import app.activity.MusicUtils;

import app.delegate.ModuleFacade;

import event.EventBus;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import navigation.BundleUtils;
import navigation.NavManager;

import vinyl.VinylManager;
import vinyl.VinylRefreshListener;

import page.FragmentHelper;
import page.PageCallback;

import java.util.List;

public class LocalVinylAlbumFragment extends LazyLoadFragment implements LoadStateView.OnRetryListener, PageCallback, EventSubscriber {
    private RecyclerView recyclerView;
    private LoadStateView stateView;
    private VinylListAdapter albumAdapter;
    private CommonRefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    /**
     * Set in onFirstVisible and never cleared. Once true, every later onViewCreated reloads the
     * grid from the manager's list.
     */
    private boolean albumsRequested;
    /**
     * Kept in a field so that onDestroy removes the same instance. Each refresh event replaces the
     * whole grid with the manager's current list.
     */
    private VinylRefreshListener dataChangeListener = new VinylRefreshListener() {
        @Override
        public void refresh() {
            loadAlbums();
        }
    };

    public LocalVinylAlbumFragment() {
        setContentLayoutId(R.layout.local_only_recycleview);
    }

    /**
     * Builds the state view, grid, adapter and click handling. The loading state is not shown
     * here; onFirstVisible and onRetry show it.
     */
    private void initViews(View view) {
        stateView = new LoadStateView(view, this);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = view.findViewById(R.id.recycle);
        // The adapter is given the 4K flag directly, in addition to the span and size choices made
        // below.
        albumAdapter = new VinylListAdapter(this, DeviceUtils.is4K());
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
            // Runs before the layout manager is set; if the list has no width yet, the
            // screen-width fallback applies.
            calculateItemSize(spanCount, is4K);
            KwGridLayoutManager gridLayoutManager = new KwGridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false);
            // RecyclerView 添加分隔线
            GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(spanCount, (int) getResources().getDimension(R.dimen.x9), true);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(gridSpacingDecoration);
        }
        recyclerView.setAdapter(albumAdapter);

        onRecyclerViewCreated(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // visibleListener is inherited; it gets each scroll-state change before the scroll
                // is reported to ScrollStatistics.
                if (visibleListener != null) {
                    visibleListener.onVisible(newState);
                }
                ScrollStatistics.instance.onScrollStateChanged(2, "VINYLSONGLIST", newState);
            }
        });
        // Only VinylAlbumInfo rows navigate. The album name becomes the title and the last
        // source-type segment, and the album is passed under "vinylItem".
        albumAdapter.setOnItemClickListener((adapter, pos) -> {
            if (adapter.getItem(pos) instanceof VinylAlbumInfo) {
                VinylAlbumInfo albumInfo = (VinylAlbumInfo) adapter.getItem(pos);
                String itemName = SourceType.makeNoEmptyStr(albumInfo.getAlbumName());
                SourceType sourceType = SourceType
                        .makeSourceTypeWithRoot(getSourceType())
                        .appendChild(itemName);
                NavManager.navigateToFragmentWithArgs(VinylMusicFragment.class, BundleUtils.newBuilder().setTitle(itemName).setSourceType(sourceType).put("vinylItem", albumInfo).build());
            }
        });
        // Only links the scroll bar; this page sets no refresh listener on the layout.
        refreshLayout.attachScrollBar(scrollBar);
    }

    private void setItemSize(Integer itemWidth) {
        albumAdapter.setCoverSize(itemWidth, itemWidth);
    }

    /**
     * Only this method leaves the loading state that onFirstVisible and onRetry show. It returns
     * without effect until initViews has created the adapter.
     */
    private void loadAlbums() {
        if (null == albumAdapter) {
            return;
        }
        List<VinylAlbumInfo> list = VinylManager.getInstance().getCollectedAlbums();
        albumAdapter.replaceData(list);
        if (list.isEmpty()) {
            stateView.showEmpty();
        } else {
            stateView.hideState();
        }
    }

    private int getSpanCount(boolean is4k) {
        return is4k ? 3 : 4;
    }

    /**
     * Sizes the items as on the song-list page, but first subtracts only_recycleview_h_padding
     * from the width and uses item_vinyl_album_bg as the preferred item width. For example, if the
     * list is not laid out yet, the width is the screen width minus x51, minus that padding.
     */
    private void calculateItemSize(int spanCount, boolean is4K) {
        if (is4K) {
            return;
        }
        if (albumAdapter == null) {
            return;
        }

        ViewGroup recyclerView = getRecyclerView();
        int width;
        if (recyclerView == null || recyclerView.getWidth() == 0) {
            width = DisplayUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.x51);
        } else {
            width = recyclerView.getWidth();
        }

        int availableWidth = width - getResources().getDimensionPixelSize(R.dimen.only_recycleview_h_padding);

        int[] itemProps = GridLayoutCalculator.calculate(new GridSizeProvider() {
            @Override
            public int getAvailableWidth() {
                return availableWidth;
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
                return getResources().getDimensionPixelSize(R.dimen.item_vinyl_album_bg);
            }

            @Override
            public float getAspectRatio() {
                return 1f;
            }
        });
        albumAdapter.setCoverSize(itemProps[0], itemProps[1]);
    }

    @Override
    protected void updateLoginState(boolean isLogin) {
        super.updateLoginState(isLogin);
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPageRecycle() {
        FragmentHelper.recycle(this);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        EventBus.getInstance().addListener(VinylManager.listener, dataChangeListener);
        albumsRequested = true;
        stateView.showLoading();
        VinylManager.getInstance().fetchCollectedAlbums();
    }

    @Override
    public void onRetry() {
        stateView.showLoading();
        VinylManager.getInstance().fetchCollectedAlbums();
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Removed here, not in onDestroyView, to match the fragment-level registration in onFirstVisible.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        EventBus.getInstance().removeListener(VinylManager.listener, dataChangeListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SubscriberRegistry.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            int listType = bundle.getInt("key_musiclist_type");
            if (listType == 16) {
                MusicUtils.syncCloudThrottled();
            }
        }
        initViews(view);
        // When the fetch has already been requested, the grid is filled from the manager's current
        // list instead of waiting for another refresh event.
        if (albumsRequested) {
            loadAlbums();
        }
        SubscriberRegistry.register(this);
    }
}

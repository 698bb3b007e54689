/*
 * Shows a grid of song-list categories read from the fragment arguments under "list", and opens
 * SongSheetFragment for the category the user taps. onCreate reads the list. onViewCreated builds
 * the grid, adapter and listeners through initViews, then registers with EventBus, and
 * onDestroyView unregisters. The grid is laid out in one of two ways. AutoFitGridManager reports
 * square cover sizes through onGridSizeChanged, or a fixed-column KwGridLayoutManager is used,
 * with item sizes computed by updateItemSize.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ClassifiedSongListAdapter;

import event.EventBus;
import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;

import app.activity.AutoFitGridManager;

import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.quku.CategoryListInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import stats.StatisticsReporter;

import logging.Logger;

import navigation.BundleUtils;
import navigation.NavManager;

import page.FragmentHelper;
import page.PageCallback;

/**
 * 歌单
 */
public class SongListFragment extends LazyLoadFragment implements PageCallback,
        EventSubscriber {

    private CommonScrollBar scrollBar;
    private RecyclerView recyclerView;
    private ClassifiedSongListAdapter adapter;
    /**
     * Filled in onCreate and handed to the adapter in initViews, so onCreate has to run before the
     * view is built for the adapter to receive the list.
     */
    private KwList<CategoryListInfo> categoryList;

    private CommonRefreshLayout refreshLayout;

    public SongListFragment() {
        setContentLayoutId(R.layout.only_recycleview);
    }

    private void attachScrollBar() {
        refreshLayout.setScrollBar(scrollBar);
    }

    /**
     * Chooses the fixed column count when auto-fit is off: a pad gets 3 columns and any other
     * device gets 4.
     */
    private int getColumnCount(boolean pad) {
        return pad ? 3 : 4;
    }

    private void initViews(View root) {
        scrollBar = root.findViewById(R.id.scrollBar);
        recyclerView = root.findViewById(R.id.recycle);
        
        AppDelegate delegate = ModuleFacade.impl;
        delegate.getUserInfoProvider().attachRecyclerView(recyclerView);
        
        refreshLayout = root.findViewById(R.id.refreshLayout);
        // The adapter is created before either layout branch, because the auto-fit callback and
        // updateItemSize both write item sizes into it.
        adapter = new ClassifiedSongListAdapter(this, categoryList);

        // auto play
        if (delegate.isAutoPlayEnabled()) {
            // Copies the left padding onto the right so the grid is inset evenly on both sides,
            // while top and bottom padding are kept.
            recyclerView.setPadding(
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingBottom()
            );
            int crossSize = getResources()
                    .getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int columnSpacing = (int) getResources()
                    .getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            int rowSpacing = (int) getResources()
                    .getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            // The manager is not kept in a field. It works on recyclerView and calls
            // onGridSizeChanged with one size, which the adapter uses as both width and height.
            new AutoFitGridManager(recyclerView, crossSize, columnSpacing, rowSpacing,
                    this::onGridSizeChanged);
        } else {
            boolean pad = DeviceUtils.isPad();
            int columnCount = getColumnCount(pad);
            // Runs before the layout manager is set. On a pad it returns at once. Otherwise, if
            // the RecyclerView has not been laid out yet, its width is 0 and the screen-width
            // fallback in updateItemSize is used.
            updateItemSize(columnCount, pad);

            KwGridLayoutManager layoutManager = new KwGridLayoutManager(
                    getContext(), columnCount, GridLayoutManager.VERTICAL, false);
            GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(columnCount,
                    (int) getResources().getDimension(R.dimen.x35), true);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(gridSpacingDecoration);
        }

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll-state change is reported under the "SONGLIST_CATEGORY" tag, so idle,
                // dragging and settling are each logged.
                ScrollStatistics.instance.reportScrollState(2,
                        "SONGLIST_CATEGORY", newState);
            }
        });
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseListAdapter adapter, int position) {
                // Only CategoryListInfo items open a page. Any other item type is ignored, which
                // also keeps the cast below from failing.
                if (adapter.getItem(position) instanceof CategoryListInfo) {
                    CategoryListInfo info = (CategoryListInfo) adapter.getItem(position);
                    String title = SourceType.makeNoEmptyStr(info.getName());
                    // The source path is this page's root with the category title appended. The
                    // same path goes into the new page's arguments and into the OPEN_PAGE
                    // statistics event.
                    SourceType type = SourceType.makeSourceTypeWithRoot(getSourceType())
                            .appendChild(title);
                    Bundle bundle = BaseKuwoFragment.createArguments(title, type);
                    // The key "categoryListInfo" must match the key
                    // SongSheetFragment.readArguments reads the category back from.
                    bundle.putSerializable("categoryListInfo", info);
                    NavManager.navigateToFragmentWithArgs(SongSheetFragment.class, bundle);
                    StatisticsReporter.reportEvent(type.generatePath(),
                            "OPEN_PAGE");
                }
            }
        });

        // Hands the configured RecyclerView to the superclass hook before the scroll bar is
        // attached to the refresh layout.
        onRecyclerViewCreated(recyclerView);
        attachScrollBar();
    }

    private void onGridSizeChanged(Integer size) {
        adapter.setItemSize(size, size);
    }

    /**
     * Skips pads and returns if the adapter does not exist yet. The width is the RecyclerView's
     * measured width when that is non-zero. Otherwise it is the screen width minus the x51 and
     * big_player_width dimensions: for example, 1920 px minus 51 and 600 px gives 1269 px. That
     * width, the column count, x24 spacing, the item_classic_song_list_size base and a 1.0 aspect
     * ratio are handed to GridLayoutCalculator.
     */
    private void updateItemSize(final int columns, boolean pad) {
        if (pad) {
            return;
        }
        if (adapter == null) {
            return;
        }

        ViewGroup vg = getRecyclerView();
        final int width;
        if (vg != null && vg.getWidth() != 0) {
            width = vg.getWidth();
        } else {
            width = DisplayUtils.getScreenWidth()
                    - getResources().getDimensionPixelSize(R.dimen.x51)
                    - getResources().getDimensionPixelSize(R.dimen.big_player_width);
        }

        GridSizeProvider p = new GridSizeProvider() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getSpanCount() {
                return columns;
            }

            @Override
            public int getHorizontalSpacing() {
                return getResources().getDimensionPixelSize(R.dimen.x24);
            }

            @Override
            public int getItemSize() {
                return getResources().getDimensionPixelSize(R.dimen.item_classic_song_list_size);
            }

            @Override
            public float getAspectRatio() {
                return 1.0f;
            }
        };

        // The two returned values are passed to setItemSize in the same order.
        int[] result = GridLayoutCalculator.calculate(p);

        adapter.setItemSize(result[0], result[1]);
    }

    @Override
    public void initPage() {
        FragmentHelper.attach(this);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments there is no index, so no page-in report is sent.
        if (args == null) {
            return;
        }

        // Only the tab at index 0 reports its page-in on first visibility. A missing index
        // defaults to -1, so it never reports.
        int index = args.getInt("index", -1);
        if (index == 0) {
            reportPageIn();
        }
    }

    @Nullable
    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raw cast of the argument value to KwList, with no element-type check.
        categoryList = (KwList) BundleUtils.getValue(getArguments(), "list");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // refreshLayout is only set in initViews, so it is null if the view was never created.
        if (refreshLayout != null) {
            refreshLayout.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with EventBus.register in onViewCreated, so events stop once the view is gone.
        EventBus.unregister(this);
    }

    @Override
    public void onFragmentPause() {
        Logger.d("kuwolog", getClass().getSimpleName()
                + "@" + getFragmentTag()
                + " onFragmentPause");
        // Moves focus to this fragment's root view when it is paused.
        if (getView() != null)
            getView().requestFocus();
    }

    @Override
    public void onFragmentResume() {
        Logger.d("kuwolog", getClass().getSimpleName()
                + "@" + getFragmentTag()
                + " onFragmentResume");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Registration follows initViews, so the views and adapter already exist when events
        // arrive.
        EventBus.register(this);
    }
}

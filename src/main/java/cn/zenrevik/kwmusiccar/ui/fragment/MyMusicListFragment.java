/*
 * Shows the user's self-created song lists in a grid and opens one when tapped. The constructor
 * picks vertical or landscape layouts. onViewCreated then starts a throttled cloud sync, builds
 * the views through initViews, binds the business layout, and subscribes to USER_STATE events and
 * the subscriber registry; onDestroyView removes both subscriptions. The musicLists field is the
 * shared data: loadUserSongLists refills it from PlayerManager, refreshListState pushes it into
 * the adapter or shows the empty state, and autoPlayIfOnlyOne may play the only list. A tapped
 * list opens LocalMusicListFragment with its position and name.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import app.ui.EventSubscriber;
import app.ui.GridLayoutCalculator;
import app.ui.GridSizeProvider;
import screen.SubscriberRegistry;
import app.adapter.MusicListAdapter2;
import app.player.LyricListener;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import account.PlayerManager;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;
import cn.zenrevik.kwmusiccar.ui.view.refresh.CommonRefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import baseadapter.BaseListAdapter;

import app.activity.AutoFitGridManager;
import helper.BusinessViewHelper;
import app.activity.MusicUtils;
import app.activity.PlayController;

import event.EventBus;
import event.EventKeys;

import navigation.BundleUtils;
import navigation.NavManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import decoration.GridSpacingDecoration;

import tracking.ScrollStatistics;

import page.FragmentHelper;
import page.PageCallback;

public class MyMusicListFragment extends LazyLoadFragment  implements
        LoadStateView.OnRetryListener, PageCallback, EventSubscriber {

    private int mode = -1;

    private MusicListAdapter2 adapter;

    /**
     * Never reassigned. loadUserSongLists clears and refills this same instance, and
     * refreshListState hands it to the adapter.
     */
    private List<MusicList> musicLists = new ArrayList<>();

    protected LoadStateView pageState = null;
    private CommonRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommonScrollBar scrollBar;
    private View reButton;
    private View businessLayout;



    /**
     * Registered under EventKeys.USER_STATE in onViewCreated and removed in onDestroyView, so it
     * only reacts while the view exists.
     */
    private LyricListener userStateListener = new LyricListener() {
        @Override
        public void onLyricUpdated() {


        }

        @Override
        public void onLyricToggled(boolean toggled) {
            // A true toggle reloads the user lists from PlayerManager; a false toggle is ignored.
            if (toggled) {
                loadUserSongLists();
            }
        }
    };

    /**
     * The layouts are chosen once, at construction, from the screen orientation; vertical screens
     * get the _vertical title and content layouts.
     */
    public MyMusicListFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setTopLayoutId(R.layout.fragment_title_vertical);
            setContentLayoutId(R.layout.fragment_music_list_vertical);
        } else {
            setTopLayoutId(R.layout.fragment_title);
            setContentLayoutId(R.layout.fragment_music_list);
        }
    }

    /**
     * Both views are looked up in initViews, so this must run after they are found.
     */
    private void bindScrollBar() {
        refreshLayout.setScrollBar(scrollBar);
    }

    /**
     * Plays only when the arguments carry key_auto_play_if_only_one as true and exactly one user
     * list exists; getBoolean yields false when the key is absent. For example, a single list
     * holding 12 songs replaces the playlist with those 12 and starts at index 0. Two lists, or
     * one list with no songs, do nothing. It relies on loadUserSongLists having already filled
     * musicLists.
     */
    private void autoPlayIfOnlyOne() {
        Bundle args = getArguments();
        if(args == null){
            return;
        }
        if(musicLists == null){
            return;
        }
        boolean result = args.getBoolean("key_auto_play_if_only_one");
        if (result && musicLists.size() == 1) {
            MusicList musicList = musicLists.get(0);
            if(musicList == null){
                return;
            }
            List<Music> musics = musicList.getMusics();
            if (musics != null && !musics.isEmpty()) {
                PlayController.getInstance().replacePlaylistAndPlay(musics, 0);
            }
        }
    }

    /**
     * The isVertical argument is ignored; the count comes only from the module's layout config.
     */
    private int getColumnCount(boolean isVertical) {
        return ModuleFacade.impl.getLayoutConfig().getColumnCount();
    }

    private void initViews(View rootView) {
        TextView textTitle = rootView.findViewById(R.id.text_title);
        textTitle.setText(getString(R.string.text_mylist));

        pageState = new LoadStateView(rootView, this);
        View playBigLayout = rootView.findViewById(R.id.layout_play_big);
        boolean isVertical = DeviceUtils.isVerticalScreen();
        // The big play layout helper is set up only on landscape screens whose layout contains
        // layout_play_big.
        if (!isVertical && playBigLayout != null) {
            initViewHelper(rootView);
            getViewHelper().setSourceType(getSourceType());
        }

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        scrollBar = rootView.findViewById(R.id.scrollBar);
        recyclerView = rootView.findViewById(R.id.recycle_view);
        adapter = new MusicListAdapter2(this);
        // Auto-fit mode lets AutoFitGridManager derive the span from the cover width and the
        // column and row spacing dimensions, and report it through updateGridSpan. Otherwise the
        // config's fixed column count is used, and cover sizes come from updateCoverSize.
        if (ModuleFacade.impl.isAutoFitGrid()) {
            // The right padding is set equal to the left padding, so the grid sits symmetrically.
            refreshLayout.setPadding(refreshLayout.getPaddingLeft(), refreshLayout.getPaddingTop(), refreshLayout.getPaddingLeft(), refreshLayout.getPaddingBottom());
            int coverMaxWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int coverMaxSpaceHor = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            int coverMaxSpaceVer = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            // The manager is not kept in a field; span changes arrive only through the
            // updateGridSpan callback.
            AutoFitGridManager manager = new AutoFitGridManager(
                    recyclerView, coverMaxWidth, coverMaxSpaceHor, coverMaxSpaceVer,
                    this::updateGridSpan);
        } else {
            int columnCount = getColumnCount(isVertical);
            // The adapter was created just above, which matters because updateCoverSize returns
            // early while it is null.
            updateCoverSize(columnCount, isVertical);

            KwGridLayoutManager layoutManager = new KwGridLayoutManager(getContext(), columnCount, RecyclerView.VERTICAL, false);
            GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(columnCount, (int) getResources().getDimension(R.dimen.x9), true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(gridSpacingDecoration);
        }
        recyclerView.setAdapter(adapter);
        onRecyclerViewCreated(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each scroll state change is reported under MINE_USER_SONGLIST, the same page key
                // that finishPageLoadDefault uses.
                ScrollStatistics.INSTANCE.reportScrollState(2, "MINE_USER_SONGLIST", newState);
            }
        });
        adapter.setOnItemClickListener((adapter, position) -> {
            onMusicListClick(adapter, position);
        });

        bindScrollBar();

        reButton = rootView.findViewById(R.id.re_btn);
        reButton.setVisibility(View.GONE);

        // The search click only clears the search cache; no navigation happens here.
        ViewUtils.setClickListener(MyMusicListFragment::onBackClick,
                rootView.findViewById(R.id.tv_icon_back));

        ViewUtils.setClickListener(MyMusicListFragment::onSearchClick,
                rootView.findViewById(R.id.iv_search));

        // Lists load before the skin pass and before auto-play, because autoPlayIfOnlyOne reads
        // musicLists.
        loadUserSongLists();

        updateLoginState(SkinManager.getInstance().isNightMode());

        autoPlayIfOnlyOne();
    }

    /**
     * The span count from AutoFitGridManager is passed as both arguments of setItemSize.
     */
    private void updateGridSpan(Integer spanCount) {
        adapter.setItemSize(spanCount, spanCount);
    }

    /**
     * Items that are not MusicList are ignored. The name goes through makeNoEmptyStr and becomes
     * the page name, the title and a child of this page's source type. For example, tapping "Road
     * trip" at position 2 opens LocalMusicListFragment titled "Road trip" with pos 2, type 13 and
     * clearMusicTag false.
     */
    private void onMusicListClick(BaseListAdapter adapter, int adapterPos) {
        Object data = adapter.getItem(adapterPos);
        if (data instanceof MusicList) {
            String listName = SourceType.makeNoEmptyStr(((MusicList) adapter.getItem(adapterPos)).getName());
            Class fragmentClass = LocalMusicListFragment.class;
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(listName);
            NavManager.navigateToFragmentWithArgs(fragmentClass,
                    BundleUtils.newBuilder()
                            .setPageName(listName).setSourceType(sourceType)
                            .put("pos", adapterPos)
                            .put("type", 13)
                            .put("title", listName).put("clearMusicTag", Boolean.FALSE)
                            .build());
        }
    }
    private static void onBackClick(View view) {
        NavManager.navigateUp();
    }

    private static void onSearchClick(View view) {
        SearchFragment.clearSearchCache();
    }

    /**
     * PlayerManager returns the lists synchronously, so the page load is reported as finished
     * straight after the adapter is updated.
     */
    private void loadUserSongLists() {
        musicLists.clear();
        List<MusicList> musicListLocal = (List<MusicList>) PlayerManager.getInstance().getListsByType(ListType.LIST_USER_CREATE);

        musicLists.addAll(musicListLocal);
        refreshListState();
        finishPageLoadDefault("MINE_USER_SONGLIST");
    }

    /**
     * Before initViews has created the adapter this does nothing. An empty list clears the adapter
     * and shows the empty state; otherwise the state view is hidden and musicLists is shown.
     */
    private void refreshListState() {
        if (adapter == null) return;
        // 数据为空
        if (musicLists == null || musicLists.size() <= 0) {
            adapter.setData(Collections.emptyList());
            reButton.setVisibility(View.GONE);
            pageState.showEmpty();
            return;
        }
        // 有数据
        pageState.hideState();
        adapter.setData(musicLists);
    }

    /**
     * 根据列数调整图片尺寸
     *
     * @param columnCount 列数
     * @param isVertical  是否是竖屏
     */
    private void updateCoverSize(int columnCount, boolean isVertical) {
        // Only landscape screens compute cover sizes; vertical screens keep the adapter's own
        // sizing.
        if (isVertical) {
            return;
        }
        if (adapter == null) return;
        // 宽度根据列数来调整
        final int fRight = getResources().getDimensionPixelSize(R.dimen.x53);
        // The available width is the screen width minus the x53 dimension.
        int width = DisplayUtils.getScreenWidth() - fRight;

        // The calculator receives the width, the column count, x24 spacing, the base album size
        // and an aspect ratio of 1.0; size[0] and size[1] go to setItemSize in that order.
        int[] size = GridLayoutCalculator.calculate(new GridSizeProvider() {
            @Override
            public int getAvailableWidth() {
                return width;
            }

            @Override
            public int getColumnCount() {
                return columnCount;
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
            public float getAspectRatio() {
                return 1.0f;
            }
        });
        adapter.setItemSize(size[0], size[1]);
    }

    @Override
    protected void updateLoginState(boolean isNight) {
        // Despite its name, this applies the night or day skin: background color, state-view
        // colors, an adapter redraw and a skin-observer notification.
        super.updateLoginState(isNight);
        BusinessViewHelper.updateSkin(isNight, businessLayout);
        if (isNight) {
            ViewUtils.setBackgroundColor(
                    SkinManager.getInstance().getColor(R.color.deep_background),
                    getRootView());
        } else {
            ViewUtils.setBackgroundColor(
                    SkinManager.getInstance().getColor(R.color.main_background_color),
                    getRootView());
        }
        // initViews calls this after pageState and the adapter exist, but the null checks let it
        // also run before then.
        if (pageState != null) {
            pageState.refreshColors();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ModuleFacade.impl.getSkinObserver().onSkinChanged(this, isNight);
    }

    @Override
    public void performPageCallback() {
        FragmentHelper.performPageCallback(this);
    }

    @Override
    protected void onFirstVisible(Bundle saveInstanceState) {
        super.onFirstVisible(saveInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page load reporter and the arguments are set up here, before any view exists, so
        // initViews can use getSourceType.
        getPageLoadReporter(savedInstanceState);
        parseParams(savedInstanceState, getArguments());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onViewCreated, so the listener lives only as long as the
        // view.
        EventBus.getInstance().unregister(EventKeys.USER_STATE, userStateListener);
        SubscriberRegistry.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cloud sync is triggered on every view creation, before the lists are read.
        MusicUtils.syncCloudThrottled();
        initViews(view);
        // businessLayout is found only after initViews, so updateLoginState's call from initViews
        // runs before this field is set.
        businessLayout = view.findViewById(R.id.layout_business);
        BusinessViewHelper.bind(this, businessLayout, 3, SkinManager.getInstance().isNightMode(), getSourceType());
        EventBus.getInstance().register(EventKeys.USER_STATE, userStateListener);
        SubscriberRegistry.register(this);
    }

    /**
     * A retry from the state view does nothing on this page.
     */
    @Override
    public void onRetry() {
    }

    @Override
    public String getPageType() {
        return "Any";
    }
}

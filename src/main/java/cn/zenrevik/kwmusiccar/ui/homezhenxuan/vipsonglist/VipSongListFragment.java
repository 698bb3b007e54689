/*
 * Shows a paged grid of VIP song lists, with an optional ad banner entry in front of the first
 * page, and lets the user open a list's detail page or play and pause a list from its card while
 * page and click statistics are reported. onViewCreated builds the views and adapter, and
 * onFirstVisible attaches the presenter and starts the first load. loadPage asks the presenter for
 * pages, and results come back through showSongLists, showBanners, onLoadStateChanged and
 * showMusicList. pageIndex, adItems and songListData are shared by these callbacks, so banners
 * that arrive before or after the list still end up ahead of page 0. onDestroyView detaches the
 * presenter and releases the refresh layout, adapter and listeners.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglist;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import account.PlayerManager;

import app.data.AdInfo;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipSongListInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.LeakUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.commercialization.api.entity.VipAdQukuItem;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.PlayPermissionChecker;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglistdetail.VipSongListDetailFragment;
import cn.zenrevik.kwmusiccar.ui.view.CommonScrollBar;
import cn.zenrevik.kwmusiccar.ui.view.refresh.RefreshLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import app.activity.AutoFitGridManager;
import app.activity.PlayController;
import app.activity.ToastUtil;

import decoration.GridSpacingDecoration;
import decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import baseadapter.BaseListAdapter;

import tracking.ScrollStatistics;

import navigation.BundleUtils;
import navigation.NavManager;

import page.FragmentHelper;
import page.PageCallback;

import prefs.PreferenceStore;

import refresh.RefreshListener;

import stats.StatisticsReporter;

import tracking.PageTracker;

public class VipSongListFragment extends BaseMvpFragment<VipSongListView, VipSongListPresenter> implements VipSongListView, PageCallback {
    private static final String TAG = VipSongListFragment.class.getSimpleName();

    private LoadStateView statusView;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private CommonScrollBar scrollBar;
    /**
     * Zero-based number of the page last requested: refresh resets it to 0, load-more increments
     * it, and a failed load steps it back by one.
     */
    private int pageIndex = 0;
    /**
     * Items asked for per request; showSongLists keeps load-more enabled only when a returned page
     * has at least 20 entries.
     */
    private int pageSize = 30;
    /**
     * Banners are requested only on the first refresh, so later pull-to-refresh gestures reload
     * the lists but not the ads.
     */
    private boolean firstLoad = true;
    private RefreshListener refreshListener;
    /**
     * Last list handed to applyListData, kept so showBanners can apply it again with the ad entry
     * in front when banners arrive after the list.
     */
    private KwList<VipSongListInfo> songListData;
    /**
     * Null until showBanners gets a non-empty ad list; then it holds one VipAdQukuItem that wraps
     * every ad.
     */
    private List<VipAdQukuItem> adItems;
    /**
     * Gates list playback in playItem: a list is loaded for playing only when this check passes.
     */
    private PlayPermissionChecker vipChecker = new PlayPermissionChecker();

    private VipSongListAdapter adapter;
    private VipSongListAdapter.OnItemClickListener itemClickListener;
    private LoadStateView.OnRetryListener retryListener;
    private BaseListAdapter.OnListItemClickListener itemClickHandler = this::onItemClick;

    /**
     * The layout is chosen once, at construction, from the screen orientation; a vertical screen
     * gets the separate vertical content layout.
     */
    public VipSongListFragment() {
        setTopLayoutId(R.layout.fragment_title);
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.fragment_vip_songlist_ver);
        } else {
            setContentLayoutId(R.layout.fragment_vip_songlist);
        }
    }

    /**
     * The layout's state is reset before the listener is set; pull-to-refresh reloads from page 0
     * and load-more fetches the page after pageIndex.
     */
    private void setupRefreshListener() {
        refreshLayout.resetState();
        refreshLayout.setRefreshListener(refreshListener = new RefreshListener() {
            @Override
            public void onRefresh() {
                loadPage(true);
            }

            @Override
            public void onLoadMore() {
                loadPage(false);
            }
        });
    }

    /**
     * The auto-fit grid reports one size, which is passed for both item dimensions.
     */
    private void onVisibleItemsChanged(Integer size) {
        if (adapter != null) {
            adapter.setItemSize(size, size);
        }
    }

    /**
     * Opens the detail page of a tapped song list; ad entries are ignored and so are items whose
     * type is not "songlist". The id is turned into a string for SongListInfo, and the same source
     * path, this page's source plus the list name, goes into the navigation bundle and the
     * OPEN_PAGE event.
     */
    private void onItemClick(BaseListAdapter adapter, int position) {
        Object object = adapter.getItem(position);
        if (object instanceof VipAdQukuItem) {
            return;
        }
        VipSongListInfo songListItem = (VipSongListInfo) adapter.getItem(position);
        if (songListItem.getType().equals("songlist")) {
            SongListInfo info = new SongListInfo();
            info.setId(String.valueOf(songListItem.getId()));
            info.setImageUrl(songListItem.getImageUrl());
            info.setName(songListItem.getName());

            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            sourceType.appendChild(SourceType.makeNoEmptyStr(info.getName()));
            Bundle bundle = BundleUtils.newBuilder()
                    .put("songlist", info)
                    .setTitle(info.getName())
                    .setSourceType(sourceType)
                    .build();
            NavManager.navigateToFragmentWithArgs(VipSongListDetailFragment.class, bundle);

            Map<String, String> exts = new HashMap<>();
            exts.put("EVENT_NAME", "click_VipSongList_Album");
            exts.put("page_id", getPageType());
            exts.put("elem_name", songListItem.getName());
            exts.put("elem_id", Long.toString(songListItem.getId()));
            StatisticsReporter.reportEvent(sourceType.generatePath(), "OPEN_PAGE", exts);
        }
    }

    /**
     * Used by the status view's retry action, so a retry always starts again from page 0.
     */
    private void refreshFirstPage() {
        loadPage(true);
    }

    /**
     * Handles the play button on a card. When the tapped list is the one PlayerStateManager
     * reports for pre-auto-play, the button toggles: it resumes unless the player is playing or
     * buffering, and pauses otherwise. Any other list is reported as PLAY, checked for VIP
     * permission and then loaded through the presenter, whose result arrives in showMusicList.
     */
    private void playItem(int position) {
        VipSongListInfo song = adapter.getItem(position);
        if (song instanceof VipAdQukuItem) {
            return;
        }
        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        sourceType.appendChild(SourceType.makeNoEmptyStr(song.getName()));
        if (PlayerStateManager.getInstance().isPreAutoPlayList(song.getId())) {
            KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
            // Buffering counts as active playback here, so a tap during buffering pauses rather
            // than resumes.
            if (PlayerManager.getInstance().getStatus() != PlayProxy.Status.PLAYING
                    && PlayerManager.getInstance().getStatus() != PlayProxy.Status.BUFFERING) {
                PlayController.getInstance().continuePlay(1, ContinuePlayFrom.VIP_SONG_LIST_FRAGMENT);
                // A fixed button label is added to the source path before the event path is
                // generated, so the PLAY or PAUSE event is attributed to the card's play button.
                sourceType.appendChild("快捷播放按钮");
                Map<String, String> exts = new HashMap<>();
                exts.put("EVENT_NAME", "click_KwSelect_VipSongList_Play");
                exts.put("page_id", getPageType());
                exts.put("elem_id", String.valueOf(song.getId()));
                exts.put("elem_name", SourceType.makeNoEmptyStr(song.getName()));
                StatisticsReporter.reportEvent(sourceType.generatePath(true), "PLAY", exts);
            } else {
                PlayerManager.getInstance().pause();
                sourceType.appendChild("快捷播放按钮");
                Map<String, String> exts = new HashMap<>();
                exts.put("EVENT_NAME", "click_KwSelect_VipSongList_Play");
                exts.put("page_id", getPageType());
                exts.put("elem_id", String.valueOf(song.getId()));
                exts.put("elem_name", SourceType.makeNoEmptyStr(song.getName()));
                StatisticsReporter.reportEvent(sourceType.generatePath(true), "PAUSE", exts);
            }
        } else {
            sourceType.appendChild("快捷播放按钮");

            Map<String, String> exts = new HashMap<>();
            exts.put("EVENT_NAME", "click_KwSelect_VipSongList_Play");
            exts.put("page_id", getPageType());
            exts.put("elem_id", String.valueOf(song.getId()));
            exts.put("elem_name", SourceType.makeNoEmptyStr(song.getName()));
            StatisticsReporter.reportEvent(sourceType.generatePath(true), "PLAY", exts);

            // The PLAY event has already been reported at this point, so a tap that fails the
            // permission check is still counted.
            if (!vipChecker.canPlayWithTips(getActivity(), false, "vipcontent_vipsong_play")) {
                return;
            }

            // Asks for the list's music starting at index 0 and passes the path without the button
            // label.
            presenter.loadMusicList(song, 0, sourceType.generatePath());
        }
    }

    /**
     * Example: the first refresh sets pageIndex to 0, clears the adapter and also requests
     * banners; two load-mores then request pages 1 and 2 with 30 items each.
     */
    private void loadPage(boolean refresh) {
        if (refresh) {
            pageIndex = 0;
            // Clearing before the request leaves the adapter empty, so a failed refresh shows the
            // full-screen state in onLoadStateChanged instead of a toast.
            adapter.clearData();
        } else {
            pageIndex++;
        }
        if (firstLoad && refresh) {
            firstLoad = false;
            presenter.loadBanners();
        }
        presenter.loadSongLists(pageIndex, pageSize);
    }

    /**
     * Does nothing once the view is destroyed and the adapter is null. Ads are merged only while
     * pageIndex is still 0. The combined list replaces the items inside the received KwList
     * itself, so songListData then holds the ad entry too.
     */
    private void applyListData(KwList<VipSongListInfo> list) {
        if (adapter == null) {
            return;
        }
        this.songListData = list;
        // Ad items are placed in front of the first page only
        if (adItems != null && pageIndex < 1) {
            List<VipSongListInfo> dataWithAds = new ArrayList<>();
            dataWithAds.addAll(adItems);
            dataWithAds.addAll(songListData.getList());
            songListData.setList(dataWithAds);
        }
        adapter.setData(songListData);
    }

    /**
     * Switches the adapter's theme handling on, marks the page shown and writes a PageIn log only
     * when the page has a name. The start time recorded here is what reportPageOut subtracts to
     * get the time spent on the page.
     */
    @Override
    protected void reportPageIn() {
        if (adapter != null) {
            adapter.onThemeChanged(true);
        }

        PageTracker.onPageShown(getPageType());

        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sourceType = getSourceType();
            final String sourcePath = sourceType != null ? sourceType.generatePath(true) : null;
            StatisticsReporter.reportPageLog(PageLogExt.LogType.PageIn, sourcePath, getPageType(), "", "", -1L, getSchemeKey());
            StatisticsReporter.setCurrentPath(sourcePath);
        }
        startTime = SystemClock.elapsedRealtime();
        StatisticsReporter.setPageStartTime(startTime);
    }

    /**
     * State 3 means empty and 2 means no network; anything else is shown as a server error. The
     * full-screen state is used only when nothing is on screen. If items are already shown, a
     * toast appears and the items stay visible. A failed load-more gives its page back, so the
     * next load-more asks for that page again.
     */
    @Override
    public void onLoadStateChanged(int state) {
        // On page 0 there is nothing to give back, so a failed first load stays at page 0.
        if (pageIndex > 0) {
            pageIndex--;
        }
        if (statusView == null) {
            return;
        }
        statusView.hideState();
        // A null adapter falls to the toast branch, as when items are already shown.
        if (adapter != null && adapter.getItemCount() <= 0) {
            if (state == 3) {
                statusView.showEmpty();
            } else if (state == 2) {
                statusView.showNetworkError();
            } else {
                statusView.showServerError();
            }
        } else {
            showErrorToast(state);
        }
        // Both gestures are finished as failed, since either one may be running when the error
        // comes back.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        }
    }

    /**
     * Applies the deep or normal theme to the page background, the adapter, the refresh layout and
     * the theme module, after the base class has done its part.
     */
    @Override
    protected void updateLoginState(boolean isDeepTheme) {
        super.updateLoginState(isDeepTheme);
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(isDeepTheme ? R.color.deep_background : R.color.main_background_color), getRootView());
        if (adapter != null) {
            adapter.setDeepTheme(isDeepTheme);
        }
        if (refreshLayout != null) {
            refreshLayout.applyDeepTheme(isDeepTheme);
        }
        ModuleFacade.impl.getThemeModule().applyTheme(this, isDeepTheme);
    }

    @Override
    public void onPageAction() {
        FragmentHelper.handlePageAction(this);
    }

    /**
     * The status view exists only if a root view exists, and its retry reloads page 0. The
     * presenter is attached before the first load so that its results have a view to reach.
     */
    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        View rootView = getRootView();
        if (rootView != null) {
            retryListener = () -> refreshFirstPage();
            statusView = new LoadStateView(rootView, retryListener);
        }

        presenter.attachView(this);

        loadPage(true);
    }

    /**
     * Replaces the playlist with the loaded songs, starts at the first one, and stores the song
     * list's id as a string under key_pre_play_list_from in the "appconfig" preferences.
     */
    @Override
    public void showMusicList(KwList<Music> musicList, VipSongListInfo songListInfo) {
        PlayController.getInstance().replacePlaylistAndPlay(musicList.getList(), 0);
        PreferenceStore.saveString("appconfig", "key_pre_play_list_from", "" + songListInfo.getId(), true);
    }

    @Override
    public void showLoading() {
        if (statusView != null) {
            statusView.showLoading();
        }
    }

    /**
     * Wide screens get no decoration from here; onViewCreated adds its own decoration in every
     * case.
     */
    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(boolean isWideScreen) {
        if (isWideScreen) {
            return null;
        }
        return super.createItemDecoration(isWideScreen);
    }

    /**
     * Wide screens get 3 spans scrolling vertically, so three columns; other screens get 2 spans
     * scrolling horizontally, so two rows.
     */
    @NonNull
    @Override
    protected RecyclerView.LayoutManager createLayoutManager(boolean isWideScreen) {
        if (isWideScreen) {
            return new StaggeredGridLayoutManager(3, RecyclerView.VERTICAL);
        } else {
            return new StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL);
        }
    }

    /**
     * Needs refreshLayout to be set already, since both branches set its scroll direction;
     * onViewCreated finds it before calling this. With the auto-fit grid enabled, the list scrolls
     * vertically, uses the column spacing as side padding, drops the parent's side padding in
     * portrait and lets AutoFitGridManager report item sizes. Otherwise the portrait check picks
     * the layout manager and decoration.
     */
    @Override
    protected RecyclerView initRecyclerView(View rootView, int containerRes) {
        RecyclerView recyclerView = rootView.findViewById(containerRes);
        boolean isWideScreen = DeviceUtils.isPortrait(true, KwApp.getInstance());
        if (ModuleFacade.impl.isAutoFitGridEnabled()) {
            refreshLayout.setHorizontal(false);
            int horizontalSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_column_space);
            recyclerView.setPadding(horizontalSpace, recyclerView.getPaddingTop(), horizontalSpace, recyclerView.getPaddingBottom());
            if (isWideScreen) {
                ViewParent parent = recyclerView.getParent();
                if (parent instanceof View) {
                    View container = (View) parent;
                    container.setPadding(0, container.getPaddingTop(), 0, container.getPaddingBottom());
                }
            }
            int columnWidth = getResources().getDimensionPixelOffset(R.dimen.auto_fit_grid_recycler_cover_width);
            int verticalSpace = (int) getResources().getDimension(R.dimen.auto_fit_grid_recycler_row_space);
            new AutoFitGridManager(recyclerView, columnWidth, horizontalSpace, verticalSpace,
                    integer -> onVisibleItemsChanged(integer));
        } else {
            refreshLayout.setHorizontal(!isWideScreen);
            recyclerView.setLayoutManager(createLayoutManager(isWideScreen));
            RecyclerView.ItemDecoration decoration = createItemDecoration(isWideScreen);
            if (decoration != null) {
                recyclerView.addItemDecoration(decoration);
            }
        }
        onRecyclerViewCreated(recyclerView);

        return recyclerView;
    }

    /**
     * The load-more decision uses the page size before any ad is added: a page of 30 keeps
     * load-more on, and a page of 12 turns it off.
     */
    @Override
    public void showSongLists(KwList<VipSongListInfo> songList) {
        statusView.hideState();
        if (songList.size() < 20) {
            refreshLayout.setEnableLoadMore(false);
        } else {
            refreshLayout.setEnableLoadMore(true);
        }
        refreshLayout.setNoMoreData(false);
        applyListData(songList);
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
    }

    @Override
    public void showContent() {

    }

    /**
     * Uses the same codes as onLoadStateChanged: 3 for empty, 2 for no network and any other value
     * for a server error, always as a forced toast.
     */
    @Override
    public void showError(int code) {
        if (code == 3) {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.data_empty));
        } else if (code == 2) {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.network_no_available));
        } else {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.server_error));
        }
    }

    @Override
    protected VipSongListPresenter createPresenter() {
        return new VipSongListPresenter();
    }

    /**
     * Reports the time since reportPageIn as the page duration when the page has a name, and
     * clears the current path in every case.
     */
    @Override
    protected void reportPageOut() {
        if (adapter != null) {
            adapter.onThemeChanged(false);
        }

        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sourceType = getSourceType();
            final String sourcePath = sourceType != null ? sourceType.generatePath(true) : null;
            String pageType = getPageType();
            StatisticsReporter.reportPageLog(PageLogExt.LogType.PageOut, sourcePath, pageType, "", "", SystemClock.elapsedRealtime() - startTime, getSchemeKey());
        }
        StatisticsReporter.setCurrentPath(null);
    }

    @Override
    public void showEmpty() {
    }

    /**
     * A null or empty ad list leaves any earlier adItems unchanged. When lists are already loaded,
     * they are applied again so the banner appears without a new request.
     */
    @Override
    public void showBanners(List<AdInfo> ads) {
        if (ads != null && ads.size() > 0) {
            adItems = new ArrayList<>();
            VipAdQukuItem ad = new VipAdQukuItem();
            ad.setAds(ads);
            adItems.add(ad);

            if (songListData != null && songListData.size() > 0) {
                applyListData(songListData);
            }
        }
    }

    @Override
    public String getPageType() {
        return "VipSongList";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The listeners are removed from the adapter before it is dropped, and unregisterListener ends
     * the player updates the adapter receives.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenter != null) {
            presenter.detachView();
        }

        if (retryListener != null) {
            retryListener = null;
        }

        if (this.refreshListener != null) {
            this.refreshListener = null;
        }

        if (this.refreshLayout != null) {
            this.refreshLayout.release();
            this.refreshLayout = null;
        }

        if (adapter != null) {
            adapter.unregisterListener();
            adapter.setOnListItemClickListener(null);
            itemClickHandler = null;
            adapter.setItemClickListener(null);
            itemClickListener = null;
            adapter = null;
        }

        LeakUtils.releaseContext(getContext());
    }

    /**
     * The order matters here: refreshLayout must be found before initRecyclerView, and the adapter
     * must exist before the click handlers and the refresh listener are set. The decoration comes
     * from the provider first, with a local spacing decoration as fallback. Vertical screens hide
     * the search entry, and only non-vertical screens with the big play layout set up the view
     * helper.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        parseParams(savedInstanceState, getArguments());

        TextView title = view.findViewById(R.id.text_title);
        String titleText = KwApp.getInstance().getString(R.string.home_songlist_title);
        title.setText(titleText);

        LinearLayout searchLayout = view.findViewById(R.id.iv_search);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        scrollBar = view.findViewById(R.id.scrollBar);
        recyclerView = initRecyclerView(view, R.id.recycle_view);
        RecyclerView.ItemDecoration decoration = ModuleFacade.impl.getDecorationProvider().getItemDecoration(1, DeviceUtils.isVerticalScreen());
        if (DeviceUtils.isVerticalScreen()) {
            if (decoration == null) {
                int spacing = (int) KwApp.getInstance().getResources().getDimension(R.dimen.x10);
                int vSpacing = (int) KwApp.getInstance().getResources().getDimension(R.dimen.y16);
                decoration = new SpaceItemDecoration(spacing, vSpacing, true);
            }
            ViewUtils.setVisibility(View.GONE, searchLayout);
            recyclerView.addItemDecoration(decoration);
        } else {
            if (decoration == null) {
                int spacing = (int) getResources().getDimension(R.dimen.x15);
                decoration = new GridSpacingDecoration(2, spacing, true);
            }
            ViewUtils.setVisibility(View.VISIBLE, searchLayout);
            recyclerView.addItemDecoration(decoration);
        }

        adapter = new VipSongListAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ScrollStatistics.instance.reportScrollState(2, "VIP_SONGLIST", newState);
            }
        });
        adapter.setOnListItemClickListener(itemClickHandler = this::onItemClick);
        adapter.setItemClickListener(itemClickListener = this::playItem);
        View layoutPlayBig = view.findViewById(R.id.layout_play_big);
        if (!DeviceUtils.isVerticalScreen() && layoutPlayBig != null) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }

        setupRefreshListener();

        // The first theme pass follows the current night-mode setting.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }
}

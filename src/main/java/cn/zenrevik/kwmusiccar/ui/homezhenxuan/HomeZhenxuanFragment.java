/*
 * Builds the curated home page as the view half of an MVP pair with HomePresenter. In landscape it
 * stacks a header and one carousel tab per section (vinyl when enabled, surround, Hi-Res, VIP song
 * lists) in one RecyclerView; in portrait it shows one image tile per section, and a tap opens
 * that section's full list. The tabs sit in a map keyed 0 to 3, and load callbacks, progress
 * updates, theme changes and teardown all find their tab by that key. onFirstVisible attaches the
 * presenter and requests every section; each load callback fills its tab, keeps a capped id/name
 * summary, and reports an exposure event that is sent again on each resume. Item taps open detail
 * pages, while play buttons either toggle the current playback or check VIP permission and ask the
 * presenter to play; onDestroyView undoes the attachment.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import stats.StatisticsReporter;

import tracking.PageTracker;
import callback.ResultCallback;

import common.ListJoiner;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.VipSongListInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.bean.vinylquku.VinylAlbumInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.PlayPermissionChecker;
import cn.zenrevik.kwmusiccar.ui.fragment.SongListDetailFragment;
import cn.zenrevik.kwmusiccar.ui.homeradio.TabEntity;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveone.FiveOneAlbumFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.fiveonemusic.FiveOneMusicsFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.HiResZoneFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.vinyl.VinylFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.vinylmusic.VinylMusicFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglist.VipSongListFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.vipsonglistdetail.VipSongListDetailFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayControlHandle;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import baseadapter.BaseListAdapter;

import account.PlayerManager;

import app.activity.PlayController;
import app.activity.ToastUtil;
import app.data.AdInfo;
import app.model2.RequestResult;
import app.netstate.NetworkStateMonitor;
import app.skin.SkinManager;
import app.ui.GridLayoutManagerFactory;
import app.ui.zhenxuan.HeaderAdapter;
import app.ui.zhenxuan.HomeZhenxuanPlayerListener;
import app.ui.zhenxuan.RadioContainerAdapter;
import app.ui.zhenxuan.VerticalImageAdapter;

import navigation.BundleUtils;
import navigation.NavManager;

import decoration.SpaceItemDecoration;

import adrequest.AdRequester;

import ad.AdPresenter;

import app.delegate.ModuleFacade;

import cache.CacheManager;

import config.AppConfig;
import prefs.PreferenceStore;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements HomeView so the presenter can push loaded lists, progress positions, songs to play
 * and load errors back into this fragment; createPresenter supplies the presenter instance held by
 * BaseMvpFragment.
 */
public class HomeZhenxuanFragment extends BaseMvpFragment<HomeView, HomePresenter> implements HomeView {
    /**
     * Page-load key passed to finishPageLoadDefault by every section's load callback and by
     * playAlbumList, so all of them end the same loading state.
     */
    private final static String MAIN_LIST = "MAIN_ZHENXUAN";
    /**
     * Read once when the class loads. It caps each tab's visible items through setMaxItems and the
     * number of entries in each exposure summary: 10 loaded albums with a value of 6 give a
     * summary of the first 6.
     */
    private static final int maxItemCount = ModuleFacade.impl.getUserInfoProvider().getItemCount();
    /**
     * Also read once at class load. When false, no vinyl tab or portrait tile is built and
     * loadVinylAlbums is never requested, so key 0 stays absent and the vinyl callbacks find no
     * tab.
     */
    private static final boolean vinylEnabled = AppConfig.INSTANCE.isVinylEnabled();
    private PlayControlHandle playControl;
    /**
     * Stays true until a popup ad fetch returns a result, whether success or failure; while it is
     * true, each reportPageIn may start another fetch.
     */
    private boolean popupAdPending = true;

    private RecyclerView recyclerView;

    private HeaderAdapter headerAdapter;


    /**
     * Exposure summaries, one per section. Each is null until its section first loads, then a new
     * map holding a single entry from the localized section title to at most maxItemCount id/name
     * pairs.
     */
    private Map<String, List<SongListInfo>> songListMap;
    private Map<String, List<SongListInfo>> vinylMap;
    private Map<String, List<SongListInfo>> surroundMap;
    private Map<String, List<SongListInfo>> hiresMap;

    @Override
    public void onScrollPosition(int dx) {
    }

    /**
     * Insertion order decides the order of the tab adapters. Keys are 0 vinyl, 1 surround, 2
     * Hi-Res and 3 VIP song lists. If the view is recreated, putting an existing key again
     * replaces the tab but keeps its first position.
     */
    private LinkedHashMap<Integer, TabEntity> tabs = new LinkedHashMap<>();

    /**
     * Consulted before playing a surround album or VIP song list that is not already the current
     * list; a false answer drops the play request.
     */
    private PlayPermissionChecker vipDialogHelper = new PlayPermissionChecker();

    /**
     * The layout is fixed here from the screen orientation, so the same DeviceUtils check in
     * onViewCreated and updateLoginState has to pick the matching branch.
     */
    public HomeZhenxuanFragment() {
        super();
        if (!DeviceUtils.isVerticalScreen()) {
            setLayoutId(R.layout.fragment_home_zhenxuan);
        } else {
            setLayoutId(R.layout.fragment_home_zhenxuan_vertical);
        }
    }

    @NonNull
    private ConcatAdapter createTabAdapter() {
        initTabs();
        List<RecyclerView.Adapter<?>> adapters = new ArrayList<>();
        headerAdapter = new HeaderAdapter();
        adapters.add(headerAdapter);

        if (!tabs.isEmpty()) {
            for (Map.Entry<Integer, TabEntity> entry : tabs.entrySet()) {
                TabEntity tab = entry.getValue();
                adapters.add(new RadioContainerAdapter(tab));
            }
        }

        return new ConcatAdapter(adapters);
    }

    private void initTabs() {
        // Unlike the other sections, the vinyl tab sets its own item layout, spacing decoration
        // and loading-circle options and registers no item click listener, so it has no quick-play
        // handler.
        if (vinylEnabled) {
            TabEntity.Builder<?> vinylBuilder = new TabEntity.Builder<>(getActivity()).setTitleVisible(true).setTitle(KwApp.getInstance().getResources().getString(R.string.home_vinyl_music_title)).setItemLayout(R.layout.item_tab_vinyl).setItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.x13), (int) getResources().getDimension(R.dimen.y8))).setTabLayout(R.layout.layout_tab_entity_zhenxuan).setOptions(new TabEntity.LoadingCircleConfigurer()).setMaxItems(maxItemCount).setSpanCount(2).setMoreClickListener(this::onVinylMoreClick).setLoadListener(this::onVinylItemClick).setControllerListener(this::refreshVinyl).setTitleStyle(R.drawable.background_zhenxuan_tab).setDeepBackgroundRes(R.drawable.background_zhenxuan_tab_deep);
            // Each builder is passed to the module's tab configurator before build, so the
            // configurator sees, and may change, every setting made above.
            ModuleFacade.impl.getTabConfigurator().configure(this, vinylBuilder);
            tabs.put(0, vinylBuilder.build());
        }
        // setLoadListener receives the handler that opens the detail page, setItemClickListener
        // the quick-play handler, and setControllerListener the reload handler.
        TabEntity.Builder<?> surroundBuilder = new TabEntity.Builder<>(getActivity()).setTitleVisible(true).setTitle(KwApp.getInstance().getResources().getString(R.string.home_surround_title)).setTabLayout(R.layout.layout_tab_entity_zhenxuan).setItemStyle(1).setMaxItems(maxItemCount).setSpanCount(2).setMoreClickListener(this::onSurroundMoreClick).setLoadListener(this::onSurroundItemClick).setItemClickListener(this::onSurroundPlayClick).setControllerListener(this::refreshSurround).setTitleStyle(R.drawable.background_zhenxuan_tab).setDeepBackgroundRes(R.drawable.background_zhenxuan_tab_deep);
        ModuleFacade.impl.getTabConfigurator().configure(this, surroundBuilder);
        tabs.put(1, surroundBuilder.build());
        TabEntity.Builder<?> hiresBuilder = new TabEntity.Builder<>(getActivity()).setTitleVisible(true).setTitle(KwApp.getInstance().getResources().getString(R.string.home_hires_title)).setTabLayout(R.layout.layout_tab_entity_zhenxuan).setItemStyle(1).setMaxItems(maxItemCount).setSpanCount(2).setMoreClickListener(this::onHiresMoreClick).setLoadListener(this::onHiresItemClick).setItemClickListener(this::onHiresItemPlay).setControllerListener(this::refreshHires).setTitleStyle(R.drawable.background_zhenxuan_tab).setDeepBackgroundRes(R.drawable.background_zhenxuan_tab_deep);
        ModuleFacade.impl.getTabConfigurator().configure(this, hiresBuilder);
        tabs.put(2, hiresBuilder.build());
        TabEntity.Builder<?> songListBuilder = new TabEntity.Builder<>(getActivity()).setTitleVisible(true).setTitle(KwApp.getInstance().getResources().getString(R.string.home_songlist_title)).setTabLayout(R.layout.layout_tab_entity_zhenxuan).setItemStyle(1).setMaxItems(maxItemCount).setSpanCount(2)

                .setMoreClickListener(this::onSongListMoreClick).setLoadListener(this::onSongListItemClick).setItemClickListener(this::onSongListPlayClick).setControllerListener(this::refreshSongList).setTitleStyle(R.drawable.background_zhenxuan_tab).setDeepBackgroundRes(R.drawable.background_zhenxuan_tab_deep);
        ModuleFacade.impl.getTabConfigurator().configure(this, songListBuilder);
        tabs.put(3, songListBuilder.build());
    }

    /**
     * One image tile per section, each holding a normal and a deep-theme drawable. Any tap opens
     * that section's full list page, whatever the position.
     */
    private ConcatAdapter createVerticalAdapter() {
        List<RecyclerView.Adapter<?>> adapters = new ArrayList<>();
        if (vinylEnabled) {
            BaseListAdapter vinylAdapter = new VerticalImageAdapter(R.drawable.icon_vinyl_ver, R.drawable.icon_vinyl_ver_deep);
            vinylAdapter.setOnItemClickListener(this::onVerticalVinylClick);
            adapters.add(vinylAdapter);
        }
        BaseListAdapter fiveOneAdapter = new VerticalImageAdapter(R.drawable.icon_fiveone_vertical, R.drawable.icon_fiveone_vertical_deep);
        fiveOneAdapter.setOnItemClickListener(this::onVerticalSurroundClick);
        adapters.add(fiveOneAdapter);

        BaseListAdapter hiresAdapter = new VerticalImageAdapter(R.drawable.icon_hires_vertical, R.drawable.icon_hires_vertical_deep);
        hiresAdapter.setOnItemClickListener(this::onVerticalHiresClick);
        adapters.add(hiresAdapter);

        BaseListAdapter songListAdapter = new VerticalImageAdapter(R.drawable.icon_vip_songlist_ver, R.drawable.icon_vip_songlist_ver_deep);
        songListAdapter.setOnItemClickListener(this::onVerticalSongListClick);
        adapters.add(songListAdapter);
        return new ConcatAdapter(adapters);
    }

    /**
     * Sends an OPEN_PAGE event for a tap on a tab item. The path comes from sourceType, and the
     * page type plus the item's name and id go in as extras.
     */
    private void reportClick(SourceType sourceType, String eventName, String subTitle, long id) {
        Map<String, String> ext = new HashMap<>();
        ext.put("EVENT_NAME", eventName);
        ext.put("page_id", getPageType());
        ext.put("elem_name", subTitle);
        ext.put("elem_id", Long.toString(id));
        StatisticsReporter.reportEvent(sourceType.generatePath(), "OPEN_PAGE", ext);
    }

    /* ---- Standard Overrides ---- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The view helper exists only in landscape; onFragmentResume checks getViewHelper() for
        // null for this reason.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }

        recyclerView = initRecyclerView(view, R.id.recycle_view);

        // Only the tab branch creates headerAdapter and fills tabs, so in portrait both stay empty
        // and the tab loops elsewhere do nothing.
        ConcatAdapter adapter = DeviceUtils.isVerticalScreen() ? createVerticalAdapter() : createTabAdapter();

        recyclerView.setAdapter(adapter);

        super.onViewCreated(view, savedInstanceState);

        addPlayerStateChangeListener(new HomeZhenxuanPlayerListener(this));

        // Runs last because its portrait branch reads the adapter just set on recyclerView. The
        // night-mode flag is passed as the deep-theme flag.
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(boolean isVertical) {
        // Spacing comes from the x18 and y12 dimension resources, and the orientation flag is
        // passed through.
        return new SpaceItemDecoration((int) KwApp.getInstance().getResources().getDimension(R.dimen.x18), (int) KwApp.getInstance().getResources().getDimension(R.dimen.y12), isVertical);
    }

    @Override
    protected GridLayoutManager createLayoutManager(boolean isVertical) {
        return GridLayoutManagerFactory.createNonScrollingLayoutManager(getActivity(), isVertical);
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // The presenter is attached on first visibility rather than in onCreate, and onDestroyView
        // detaches it. Each load request below answers through the matching on...Loaded callback.
        presenter.attachView(this);
        if (vinylEnabled) {
            presenter.loadVinylAlbums();
        }
        presenter.loadSurroundAlbums();
        presenter.loadHiResZones();
        presenter.loadVipSongLists();
        // Observed with the view's lifecycle owner, so the observer ends with the view; a true
        // value reloads every section through onRefreshRequested.
        NetworkStateMonitor.INSTANCE.getNetworkState().observe(getViewLifecycleOwner(), this::onRefreshRequested);
    }


    @Override
    public void onResumeHook() {

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Logger.info("HomeZhenxuanFragment", getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
        // Moves focus to the root view on pause; this is skipped once the view is gone.
        if (null != getView()) {
            getView().requestFocus();
        }
    }


    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Logger.info("HomeZhenxuanFragment", getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentResume");

        // Exposure for each section is reported again on every resume, but only for sections whose
        // summary map has been filled by a load.
        reportVinylExposure();

        reportSurroundExposure();
        reportHiresExposure();
        reportSongListExposure();
        // The helper is null in portrait, where initViewHelper is never called.
        if (null != getViewHelper()) {
            getViewHelper().updatePlayList();
        }
    }


    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter();
    }

    /* ---- Player & Tab Management ---- */

    private void onPlayerStateUpdated(PlayerState playerState) {
        // Every tab is refreshed whatever state arrived; the state value itself is not read.
        if (tabs.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, TabEntity> entry : tabs.entrySet()) {
            TabEntity tab = entry.getValue();
            tab.refresh();
        }
    }

    /**
     * Forwards a progress position to the tab with that key. A missing key, as for vinyl when it
     * is disabled, makes the call a no-op.
     */
    private void updateTabPosition(int key, int position) {
        TabEntity tab = tabs.get(key);
        if (tab != null) {
            tab.updateState(position, false);
        }
    }

    /**
     * Releases the tab under the given key; missing keys are ignored.
     */
    private void refreshTab(int key) {
        TabEntity tab = tabs.get(key);
        if (tab != null) {
            tab.release();
        }
    }

    private void reportPlayClick(SourceType sourceType, String eventName, long id, String name, String action) {
        // This mutates the caller's sourceType, so in the play handlers any path generated after
        // this call, such as the one passed to the presenter, includes this child.
        sourceType.appendChild("快捷播放按钮");
        Map<String, String> ext = new HashMap<>();
        ext.put("EVENT_NAME", eventName);
        ext.put("page_id", getPageType());
        ext.put("elem_id", String.valueOf(id));
        ext.put("elem_name", SourceType.makeNoEmptyStr(name));
        StatisticsReporter.reportEvent(sourceType.generatePath(true), action, ext);
    }

    private void reportOpenPage(SourceType sourceType) {
        StatisticsReporter.reportSimpleEvent(sourceType.generatePath(), "OPEN_PAGE");
    }

    /**
     * Reports only the map's first entry; every summary map filled in this class holds exactly
     * one. The entry's ids and names are joined by ListJoiner and sent as one exposure event whose
     * path is the root, then the section title, then the joined names.
     */
    private void reportExposure(Map<String, List<SongListInfo>> dataMap, String eventName) {
        if (dataMap == null) {
            return;
        }
        Set<Map.Entry<String, List<SongListInfo>>> entries = dataMap.entrySet();
        Iterator<Map.Entry<String, List<SongListInfo>>> iterator = entries.iterator();
        // Callers check that the map is non-empty first, so next() always has an element here.
        Map.Entry<String, List<SongListInfo>> entry = iterator.next();
        if (entry == null) {
            return;
        }
        String title = entry.getKey();
        List<SongListInfo> list = entry.getValue();
        // A null or empty list sends no event and skips page tracking.
        if (list != null && list.size() > 0) {
            int size = list.size();
            List<Long> ids = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < size; ++i) {
                SongListInfo item = list.get(i);
                // Ids are stored as strings in the summaries and parsed back to Long here before
                // joining.
                ids.add(Long.valueOf(item.getId()));
                names.add(item.getName());
            }
            PageTracker.trackPage(getPageType());
            String pid = ListJoiner.join(ids);

            SourceType type = SourceType.makeSourceTypeWithRoot(getSourceType());
            type.appendChild(SourceType.makeNoEmptyStr(title));

            String name = ListJoiner.join(names);
            StatisticsReporter.reportExposureEvent(type.generatePath(true) + "->" + name, eventName, getPageType(), pid, name);
        }
    }

    private void reportVinylExposure() {
        // These guards keep reportExposure from being handed a null or empty map.
        if (vinylMap != null && !vinylMap.isEmpty()) {
            reportExposure(vinylMap, "exp_KwSelect_VinylMusic");
        }
    }

    private void reportHiresExposure() {
        if (hiresMap != null && !hiresMap.isEmpty()) {
            reportExposure(hiresMap, "exp_KwSelect_HiresAudio");
        }
    }

    private void reportSurroundExposure() {
        if (surroundMap != null && !surroundMap.isEmpty()) {
            reportExposure(surroundMap, "exp_KwSelect_51Music");
        }
    }

    private void reportSongListExposure() {
        if (songListMap != null && !songListMap.isEmpty()) {
            reportExposure(songListMap, "exp_KwSelect_VipSongList");
        }
    }

    @Override
    public String getPageType() {
        return "KwSelectTab";
    }

    @Override
    protected void reportPageIn() {
        super.reportPageIn();
        // The popup fetch runs only when the ad cache holds an entry for this ad type. Without
        // one, popupAdPending stays true and the check repeats on the next page-in.
        if (popupAdPending) {
            AdType popupType = AdType.ZHEN_XUAN_POPUP;
            if (CacheManager.getInstance().hasKey("AD_CACHE", popupType.toString())) {
                // The callback clears popupAdPending after any result, so page-ins after that stop
                // fetching; page-ins before the first result can each start a fetch.
                AdRequester.fetchAd(popupType.getCode(), new ResultCallback<AdInfo>() {
                    @Override
                    public void onResult(RequestResult<AdInfo> result) {
                        if (result.isOk()) {
                            Logger.info("HomeZhenxuanFragment", " fetchPopupAdInfo success");
                            // getContext() is read when the result arrives, not when the fetch
                            // started.
                            AdPresenter.getInstance().showAd(popupType, getContext(), result.getData(), null);
                        } else {
                            Logger.info("HomeZhenxuanFragment", " fetchPopupAdInfo failed error:" + result.getMessage());
                        }
                        popupAdPending = false;
                    }

                });
            } else {
                Logger.info("HomeZhenxuanFragment", " AdType.ZHEN_XUAN_POPUP isOutFile false");
            }
        }
    }

    @Override
    protected void updateLoginState(boolean isDeepMode) {
        // The flag sets the deep or normal theme on every tab and on the header, both of which
        // exist only in landscape.
        super.updateLoginState(isDeepMode);

        if (!tabs.isEmpty()) {
            for (Map.Entry<Integer, TabEntity> entry : tabs.entrySet()) {
                TabEntity tab = entry.getValue();
                tab.applyTheme(isDeepMode);
            }
        }
        if (headerAdapter != null) {
            headerAdapter.setDeepMode(isDeepMode);
        }
        // Portrait tiles each hold both drawables, so redrawing every sub-adapter lets them switch
        // to the one for the new theme. recyclerView must already be set, which onViewCreated
        // guarantees by calling this after setAdapter.
        if (DeviceUtils.isVerticalScreen()) {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof ConcatAdapter) {
                ConcatAdapter concatAdapter = (ConcatAdapter) adapter;
                List<? extends RecyclerView.Adapter<?>> adapters = concatAdapter.getAdapters();
                for (RecyclerView.Adapter<?> subAdapter : adapters) {
                    subAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /* ---- Vinyl Handlers ---- */

    private void onVinylMoreClick(View view) {
        // Opens the full vinyl list and reports the "more" tap under the vinyl event name.
        openMoreFragment(getString(R.string.home_vinyl_music_title), "click_KwSelect_VinylMusic_More", VinylFragment.class);
    }

    private void onVinylItemClick(BaseListAdapter adapter, int position) {
        // Taps on anything other than a VinylAlbumInfo are ignored.
        if (adapter.getItem(position) instanceof VinylAlbumInfo) {
            VinylAlbumInfo info = (VinylAlbumInfo) adapter.getItem(position);

            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            // Without an album name the path stays at the root, but navigation and the click
            // report still happen.
            if (info.getAlbumName() != null) {
                sourceType.appendChild(getString(R.string.home_vinyl_music_title));
                sourceType.appendChild(info.getAlbumName());
            }

            // The whole album object goes to VinylMusicFragment under "vinylItem".
            NavManager.navigateToFragmentWithArgs(VinylMusicFragment.class, BundleUtils.newBuilder().put("vinylItem", info).setTitle(info.getAlbumName()).setSourceType(sourceType).build());
            reportClick(sourceType, "click_KwSelect_VinylMusic", info.getAlbumName(), info.getId());
        }
    }

    private void refreshVinyl() {
        // Ends the current loading state before the presenter reloads; the result comes back
        // through onVinylLoaded.
        endPageLoad();
        presenter.loadVinylAlbums();
    }

    @Override
    public void updateVinylProgress(int position) {
        updateTabPosition(0, position);
    }

    @Override
    public void refreshVinylTab() {
        refreshTab(0);
    }

    @Override
    public void onVinylLoaded(List<VinylAlbumInfo> list) {
        // The loading state ends even when the vinyl tab is absent or the list is empty.
        finishPageLoadDefault(MAIN_LIST);
        TabEntity tab = tabs.get(0);
        if (tab != null) {
            // The tab receives the full list; only the exposure summary is capped.
            tab.setItems(list);
            if (list != null && list.size() > 0) {
                // For example, 8 albums with maxItemCount 6 give 6 summary entries.
                int size = Math.min(list.size(), maxItemCount);

                List<SongListInfo> listInfos = new ArrayList<>();
                for (int i = 0; i < size; ++i) {
                    SongListInfo info = new SongListInfo();
                    info.setId(Long.toString(list.get(i).getId()));
                    info.setName(list.get(i).getAlbumName());
                    listInfos.add(info);
                }
                // A new map replaces the previous summary on each non-empty load; an empty load
                // leaves the old summary and skips the report.
                vinylMap = new HashMap<>();
                vinylMap.put(KwApp.getInstance().getResources().getString(R.string.home_vinyl_music_title), listInfos);

                reportVinylExposure();
            }
        }
    }

    /* ---- Surround Handlers ---- */

    private void onSurroundMoreClick(View view) {
        openMoreFragment(getString(R.string.home_surround_title), "click_KwSelect_51Music_More", FiveOneAlbumFragment.class);
    }

    private void onSurroundItemClick(BaseListAdapter adapter, int position) {
        // Only AlbumInfo items open a detail page; other items are ignored.
        if (adapter.getItem(position) instanceof AlbumInfo) {
            BaseQukuItem item = (AlbumInfo) adapter.getItem(position);
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            sourceType.appendChild(getString(R.string.home_surround_title));
            sourceType.appendChild(SourceType.makeNoEmptyStr(item.getName()));
            // The album goes to FiveOneMusicsFragment under "album", with its name as the title
            // and the last path child.
            NavManager.navigateToFragmentWithArgs(FiveOneMusicsFragment.class, BundleUtils.newBuilder().setTitle(item.getName()).setSourceType(sourceType).put("album", item).build());

            reportClick(sourceType, "click_KwSelect_51Music", item.getName(), item.getId());
        }
    }

    private void onSurroundPlayClick(BaseListAdapter adapter, int position) {
        if (adapter.getItem(position) instanceof AlbumInfo) {
            AlbumInfo item = (AlbumInfo) adapter.getItem(position);
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            sourceType.appendChild(getString(R.string.home_surround_title));
            sourceType.appendChild(SourceType.makeNoEmptyStr(item.getName()));
            // If this album is already the current list, the button toggles: it resumes through
            // continuePlay unless the player is playing or buffering, in which case it pauses.
            // Otherwise it reports a play click, asks vipDialogHelper for permission, and only
            // then asks the presenter to play the album.
            if (PlayerStateManager.getInstance().isPreAutoPlayList(item.getId())) {
                // Marks the toggle as a touchscreen action before resuming or pausing.
                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                if (PlayerManager.getInstance().getStatus() != PlayProxy.Status.PLAYING && PlayerManager.getInstance().getStatus() != PlayProxy.Status.BUFFERING) {
                    PlayController.getInstance().continuePlay(1, ContinuePlayFrom.HOME_ZHNEXUAN_FRAGMENT_TAB_51);
                    reportPlayClick(sourceType, "click_KwSelect_51Music_Play", item.getId(), item.getName(), "PLAY");
                } else {
                    PlayerManager.getInstance().pause();
                    reportPlayClick(sourceType, "click_KwSelect_51Music_Play", item.getId(), item.getName(), "PAUSE");
                }
            } else {
                reportPlayClick(sourceType, "click_KwSelect_51Music_Play", item.getId(), item.getName(), "PLAY");
                // reportPlayClick has already appended its child, so the path passed to
                // playFiveOneAlbum ends with that child.
                boolean canPlay = vipDialogHelper.canPlay(getActivity(), true, R.string.dialog_vip_open_listen_quality_tips, false, "vipcontent_fiveonealbum_play");
                if (canPlay) {
                    presenter.playFiveOneAlbum(item, sourceType.generatePath());
                }
            }
        }
    }

    private void refreshSurround() {
        // Ends loading and reloads the surround section; the result comes back through
        // onSurroundLoaded.
        endPageLoad();
        presenter.loadSurroundAlbums();
    }

    @Override
    public void updateSurroundProgress(int position) {
        updateTabPosition(1, position);
    }

    @Override
    public void refreshSurroundTab() {
        refreshTab(1);
    }

    @Override
    public void onSurroundLoaded(KwList<AlbumInfo> list) {
        // The same flow as the vinyl callback, but the items come from the KwList wrapper, and the
        // tab gets list.getList() before the null and empty check.
        finishPageLoadDefault(MAIN_LIST);
        TabEntity tab = tabs.get(1);
        if (tab != null) {
            tab.setItems(list.getList());

            List<AlbumInfo> items = list.getList();
            if (items != null && items.size() > 0) {
                int size = Math.min(items.size(), maxItemCount);
                List<SongListInfo> listInfos = new ArrayList<>();
                for (int i = 0; i < size; ++i) {
                    SongListInfo info = new SongListInfo();
                    info.setId(Long.toString(items.get(i).getId()));
                    info.setName(items.get(i).getName());
                    listInfos.add(info);
                }
                surroundMap = new HashMap<>();
                surroundMap.put(KwApp.getInstance().getResources().getString(R.string.home_surround_title), listInfos);

                reportSurroundExposure();
            }
        }
    }

    /* ---- Hires Handlers ---- */

    private void onHiresMoreClick(View view) {
        openMoreFragment(getString(R.string.home_hires_title), "click_KwSelect_HiresAudio_More", HiResZoneFragment.class);
    }

    private void onHiresItemClick(BaseListAdapter adapter, int position) {
        // The module is copied into a SongListInfo with name, cover and id, so the song list
        // detail page can open it.
        if (adapter.getItem(position) instanceof HiResZone.HiResModule) {
            HiResZone.HiResModule info = (HiResZone.HiResModule) adapter.getItem(position);
            SongListInfo listInfo = new SongListInfo();
            listInfo.setName(info.getName());
            listInfo.setCoverUrl(info.getCoverUrl());
            listInfo.setId(String.valueOf(info.getId()));

            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            // A module without a name is only logged. The click is still reported, with a path
            // holding just the root.
            if (info.getName() != null) {
                sourceType.appendChild(getString(R.string.home_hires_title));
                sourceType.appendChild(SourceType.makeNoEmptyStr(info.getName()));
                Bundle args = BaseKuwoFragment.createArguments(info.getName(), sourceType);
                args.putSerializable("key_songlist_info", listInfo);
                NavManager.navigateToFragmentWithArgs(SongListDetailFragment.class, args);
            } else {
                Logger.warn("HomeZhenxuanFragment", StringUtils.format(" onItemClick item:%s ", info));
            }
            reportClick(sourceType, "click_KwSelect_HiresAudio", info.getName(), info.getId());
        }
    }

    private void onHiresItemPlay(BaseListAdapter adapter, int position) {
        if (adapter.getItem(position) instanceof HiResZone.HiResModule) {
            HiResZone.HiResModule info = (HiResZone.HiResModule) adapter.getItem(position);
            // Only type "13" (isAlbum) and type "8" (a song list, played as its module's songs)
            // can be played from the tab, as in the zone page. Any other type returns here with no report.
            boolean isAlbum = "13".equals(info.getType());
            boolean isSingleMusic = "8".equals(info.getType());
            if (!(isAlbum || isSingleMusic)) {
                return;
            }
            // Both playable types share this path; a null name leaves it ending at the section
            // title.
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            sourceType.appendChild(getString(R.string.home_hires_title));
            if (info.getName() != null) {
                sourceType.appendChild(info.getName());
            }
            // Works like the surround toggle, except that pausing goes through
            // PlayController.pauseByUser instead of PlayerManager.pause.
            if (PlayerStateManager.getInstance().isPreAutoPlayList(info.getId())) {
                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                if (PlayerManager.getInstance().getStatus() != PlayProxy.Status.PLAYING && PlayerManager.getInstance().getStatus() != PlayProxy.Status.BUFFERING) {
                    PlayController.getInstance().continuePlay(1, ContinuePlayFrom.HOME_ZHNEXUAN_FRAGMENT_TAB_HIRES);
                    reportPlayClick(sourceType, "click_KwSelect_HiresAudio_Play", info.getId(), info.getName(), "PLAY");
                } else {
                    PlayController.getInstance().pauseByUser();
                    reportPlayClick(sourceType, "click_KwSelect_HiresAudio_Play", info.getId(), info.getName(), "PAUSE");
                }
            } else {
                // The album branch reports a PLAY click before playing. Both calls start at index
                // 0 and pass the SourceType object itself, not a generated path.
                if (isAlbum) {
                    reportPlayClick(sourceType, "click_KwSelect_HiresAudio_Play", info.getId(), info.getName(), "PLAY");
                    presenter.playHiResAlbum(info.getId(), 0, sourceType);
                } else if (isSingleMusic) {
                    presenter.playHiResMusic(info.getId(), 0, sourceType);
                }
            }
        }
    }

    private void refreshHires() {
        // Ends loading and reloads the Hi-Res zones; the result comes back through onHiresLoaded.
        endPageLoad();
        presenter.loadHiResZones();
    }

    @Override
    public void updateHiresProgress(int position) {
        updateTabPosition(2, position);
    }

    @Override
    public void refreshHiresTab() {
        refreshTab(2);
    }

    @Override
    public void onHiresLoaded(List<HiResZone> list) {
        finishPageLoadDefault(MAIN_LIST);
        TabEntity tab = tabs.get(2);
        // An empty zone list leaves the tab and the summary unchanged, although loading has
        // already ended.
        if (tab != null && list.size() != 0) {
            // Only zones of type "8" feed the tab. The first such zone with modules sets the tab
            // items and the summary, then the method returns. A type-8 zone with no modules still
            // calls setItems before the loop moves on, and zones of other types are skipped.
            for (HiResZone zone : list) {
                if (!"8".equals(zone.getType())) {
                    continue;
                }
                List<HiResZone.HiResModule> items = zone.getModules();
                tab.setItems(items);
                if (items != null && items.size() > 0) {
                    int size = Math.min(items.size(), maxItemCount);

                    List<SongListInfo> listInfos = new ArrayList<>();
                    for (int i = 0; i < size; ++i) {
                        SongListInfo item = new SongListInfo();
                        item.setId(Long.toString(items.get(i).getId()));
                        item.setName(items.get(i).getName());
                        listInfos.add(item);
                    }
                    hiresMap = new HashMap<>();
                    hiresMap.put(KwApp.getInstance().getResources().getString(R.string.home_hires_title), listInfos);
                    reportHiresExposure();
                    return;
                }
            }
        }
    }

    /* ---- SongList Handlers ---- */

    private void onSongListMoreClick(View view) {
        // Opens the full VIP song list page and reports the "more" tap.
        openMoreFragment(getString(R.string.home_songlist_title), "click_KwSelect_VipSongList_More", VipSongListFragment.class);
    }

    private void onSongListItemClick(BaseListAdapter adapter, int position) {
        if (adapter.getItem(position) instanceof VipSongListInfo) {
            VipSongListInfo item = (VipSongListInfo) adapter.getItem(position);
            // Only items typed "songlist" open a detail page; other types are ignored without a
            // report.
            if (item.getType().equals("songlist")) {
                SongListInfo songList = new SongListInfo();
                songList.setId(String.valueOf(item.getId()));
                // The item is copied into a SongListInfo with id, picture and name for
                // VipSongListDetailFragment under "songlist".
                songList.setPic(item.getPic());
                songList.setName(item.getName());
                SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
                sourceType.appendChild(getString(R.string.home_songlist_title));
                sourceType.appendChild(SourceType.makeNoEmptyStr(songList.getName()));
                NavManager.navigateToFragmentWithArgs(VipSongListDetailFragment.class, BundleUtils.newBuilder().setTitle(songList.getName()).setSourceType(sourceType).put("songlist", songList).build());
                reportClick(sourceType, "click_KwSelect_VipSongList", item.getName(), item.getId());
            }
        }
    }

    private void onSongListPlayClick(BaseListAdapter adapter, int position) {
        if (adapter.getItem(position) instanceof VipSongListInfo) {
            VipSongListInfo item = (VipSongListInfo) adapter.getItem(position);
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            sourceType.appendChild(getString(R.string.home_songlist_title));
            sourceType.appendChild(SourceType.makeNoEmptyStr(item.getName()));
            // Uses the same toggle as the other quick-play buttons. When this is not the current
            // list, permission is checked with canPlayWithTips instead of canPlay.
            if (PlayerStateManager.getInstance().isPreAutoPlayList(item.getId())) {
                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                if (PlayerManager.getInstance().getStatus() != PlayProxy.Status.PLAYING && PlayerManager.getInstance().getStatus() != PlayProxy.Status.BUFFERING) {
                    PlayController.getInstance().continuePlay(1, ContinuePlayFrom.HOME_ZHNEXUAN_FRAGMENT_TAB_VIP);
                    reportPlayClick(sourceType, "click_KwSelect_VipSongList_Play", item.getId(), item.getName(), "PLAY");
                } else {
                    PlayerManager.getInstance().pause();
                    reportPlayClick(sourceType, "click_KwSelect_VipSongList_Play", item.getId(), item.getName(), "PAUSE");
                }
            } else {
                reportPlayClick(sourceType, "click_KwSelect_VipSongList_Play", item.getId(), item.getName(), "PLAY");
                boolean canPlay = vipDialogHelper.canPlayWithTips(getActivity(), false, "vipcontent_vipsong_play");
                if (canPlay) {
                    // Starts at index 0; the path includes the child added by reportPlayClick
                    // above.
                    presenter.playVipSongList(item, 0, sourceType.generatePath());
                }
            }
        }
    }

    private void refreshSongList() {
        // Ends loading and reloads the VIP song lists; the result comes back through
        // onSongListLoaded.
        endPageLoad();
        presenter.loadVipSongLists();
    }

    @Override
    public void updateSongListProgress(int position) {
        updateTabPosition(3, position);
    }


    @Override
    public void refreshSongListTab() {
        refreshTab(3);
    }

    @Override
    public void onSongListLoaded(KwList<VipSongListInfo> kwList) {
        finishPageLoadDefault(MAIN_LIST);
        TabEntity tab = tabs.get(3);
        if (tab != null) {
            // The tab gets the raw list; the summary below is built only when that list is
            // non-empty.
            tab.setItems(kwList.getList());

            List<VipSongListInfo> list = kwList.getList();
            if (list != null && list.size() > 0) {
                int size = Math.min(list.size(), maxItemCount);
                List<SongListInfo> listInfos = new ArrayList<>();
                for (int i = 0; i < size; ++i) {
                    SongListInfo info = new SongListInfo();
                    info.setId(Long.toString(list.get(i).getId()));
                    info.setName(list.get(i).getName());
                    listInfos.add(info);
                }
                songListMap = new HashMap<>();
                songListMap.put(KwApp.getInstance().getResources().getString(R.string.home_songlist_title), listInfos);

                reportSongListExposure();
            }
        }
    }

    /* ---- Vertical Mode Handlers ---- */

    private void onVerticalVinylClick(BaseListAdapter adapter, int position) {
        // The adapter and position are ignored; each portrait tile opens its section's full list.
        openFragmentByTitle(R.string.home_vinyl_music_title, VinylFragment.class);
    }

    private void onVerticalSurroundClick(BaseListAdapter adapter, int position) {
        openFragmentByTitle(R.string.home_surround_title, FiveOneAlbumFragment.class);
    }

    private void onVerticalHiresClick(BaseListAdapter adapter, int position) {
        openFragmentByTitle(R.string.home_hires_title, HiResZoneFragment.class);
    }

    private void onVerticalSongListClick(BaseListAdapter adapter, int position) {
        openFragmentByTitle(R.string.home_songlist_title, VipSongListFragment.class);
    }

    /* ---- Help Methods ---- */

    private void openMoreFragment(String title, String eventName, Class<? extends BaseKuwoFragment> fragmentClazz) {
        // The reported path is the root, the title, then "更多". The title is then appended again,
        // so the opened page receives the root, title, "更多" and title as its source.
        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        sourceType.appendChild(title);
        sourceType.appendChild("更多");
        Map<String, String> ext = new HashMap<>();
        ext.put("EVENT_NAME", eventName);
        ext.put("page_id", getPageType());
        ext.put("elem_name", "更多");
        StatisticsReporter.reportEvent(sourceType.generatePath(), "OPEN_PAGE", ext);
        sourceType.appendChild(title);
        NavManager.navigateToFragmentWithArgs(fragmentClazz, BaseKuwoFragment.createArguments(title, sourceType));
    }

    private void openFragmentByTitle(int titleRes, Class<? extends BaseKuwoFragment> clazz) {
        String title = getString(titleRes);
        SourceType root = SourceType.makeSourceTypeWithRoot(getSourceType());
        root.appendChild(title);
        // Reports OPEN_PAGE with the path root then title, before a single child holding "更多->"
        // and the title is appended for the opened page.
        reportOpenPage(root);
        root.appendChild("更多->" + title);
        Bundle bundle = BaseKuwoFragment.createArguments(title, root);
        NavManager.navigateToFragmentWithArgs(clazz, bundle);
    }

    @Override
    public void playAlbumList(List<Music> musics, long id) {
        // Called by the presenter with songs to play. It ends loading, replaces the play queue
        // starting at the first song, and stores the id as a string in preferences under
        // "key_pre_play_list_from".
        finishPageLoadDefault(MAIN_LIST);
        PlayController.getInstance().replacePlaylistAndPlay(musics, 0);
        PreferenceStore.setString("appconfig", "key_pre_play_list_from", "" + id, true);
    }

    private void onRefreshRequested(Boolean shouldRefresh) {
        // Only a true network-state value triggers a full reload; false does nothing.
        if (shouldRefresh) {
            presenter.refreshAll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the play control handle, if one is held, and clears the field.
        if (playControl != null) {
            playControl.release();
            playControl = null;
        }
        // The tabs map outlives the view, so each tab drops its context here. Detaching the
        // presenter pairs with attachView in onFirstVisible.
        if (!tabs.isEmpty()) {
            for (Map.Entry<Integer, TabEntity> entry : tabs.entrySet()) {
                TabEntity tab = entry.getValue();
                tab.clearContext();
            }
        }
        presenter.detachView();
    }

    @Override
    public void onLoadError(int type) {
        // Type 3 shows the empty-data toast, type 2 the no-network toast, and any other code the
        // server-error toast.
        if (type == 3) {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.data_empty));
        } else if (type == 2) {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.network_no_available));
        } else {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.server_error));
        }
    }

    /**
     * Static entry point that lets code outside this class run the private refresh of every tab on
     * the given fragment.
     */
    public static void onPlayerState(HomeZhenxuanFragment fragment, PlayerState message) {
        fragment.onPlayerStateUpdated(message);
    }
}

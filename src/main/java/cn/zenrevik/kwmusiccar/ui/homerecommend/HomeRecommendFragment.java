/*
 * Shows the home recommendation screen: song lists from the presenter are grouped by category,
 * each group gets a TabEntity adapter and container view, and the result is attached to the page.
 * When the view is created the fragment asks the presenter for data, and showSongLists hands the
 * response to a worker thread that builds the category maps, adapters and views. That thread then
 * posts to the UI thread, which publishes the maps, fills recommendListLayout and puts the
 * billboard section into billboardContainer. Popup ads and the strong-login prompt go through one
 * DialogQueue. Published adapters are reached through forEachAdapter for theming, playback
 * refresh, banner pause and resume, and release when the view is destroyed.
 */
package cn.zenrevik.kwmusiccar.ui.homerecommend;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import tracking.PageTracker;

import common.ListJoiner;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.BaseQukuItem;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.CancelableActionJavaHelper;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ThreadUtils;
import cn.zenrevik.commercialization.AdType;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogQueue;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.fragment.RecommendFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SongListDetailFragment;
import cn.zenrevik.kwmusiccar.ui.homeradio.TabEntity;
import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.mod.stronglogin.StrongLoginManager;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import account.PlayerManager;

import app.callback.ObjectCallback;
import app.data.AdInfo;
import app.netstate.NetworkStateMonitor;
import app.skin.SkinManager;
import services.ServiceLocator;

import helpers.ActivityUtils;
import app.activity.PlayController;
import helpers.RecommendConfig;
import app.activity.StrongLoginUtil;
import app.activity.ToastUtil;

import logging.Logger;
import stats.StatisticsReporter;
import baseadapter.BaseListAdapter;
import guide.GuideReporter;
import ad.AdPresenter;
import decoration.SpaceItemDecoration;
import events.EventTypes;
import callback.ValueConsumer;
import event.EventBus;
import navigation.BundleUtils;
import navigation.NavManager;
import observers.EventObserver;
import cache.CacheManager;
import loginconfig.CallbackPayload;
import prefs.PreferenceStore;
import kotlin.Unit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view for HomeRecommendPresenter and as the retry target of its LoadStateView. Data
 * arrives through showSongLists, showMusicList, showFocusPicAd and showPopupAd.
 */
public class HomeRecommendFragment extends BaseMvpFragment<HomeRecommendView, HomeRecommendPresenter> implements HomeRecommendView, LoadStateView.OnRetryListener {
    private static final String TAG = "HomeRecommendFragment";
    /**
     * Fixed once in the constructor. It selects the layout resource, the column count (4 when
     * vertical, 2 otherwise), whether sections scroll horizontally, and whether the scroll
     * listener and the play panels are set up.
     */
    private boolean isVerticalLayout;
    //是否显示弹窗广告
    private boolean showPopupAd = true;
    //展示首页推荐歌单列表相关属性
    private TabEntity<SongListInfo> adBannerAdapter;
    /**
     * Frame of the "ad_banner" section, saved during assembly so showFocusPicAd can move it to the
     * end of recommendListLayout once ads arrive.
     */
    private FrameLayout adBannerLayout;
    /**
     * Category key to adapter map, assigned on the UI thread by showHomeClassifyList. It stays
     * null until the first assembly is published, and onLoadStateChanged shows an error or empty
     * state only while it is null or empty.
     */
    private Map<String, TabEntity<SongListInfo>> classifyAdapters;
    /**
     * Raw items of the latest response, assigned on the worker thread during assembly.
     */
    private List<SongListInfo> songListInfos;
    /**
     * Category id to category name, in first-appearance order plus a trailing "ad_banner" entry;
     * onSectionMoreClick reads the section title from it.
     */
    private Map<String, String> titlesByType;
    private Map<String, List<SongListInfo>> songListsByType;
    /**
     * Loading, empty and error overlay created in onContentViewCreated; methods that run before
     * then check it for null.
     */
    private LoadStateView recommendPanelHelper;
    /**
     * Each entry gets an onDismiss runnable that it must run when its dialog closes. The popup ad
     * enqueues with 1 and the strong-login prompt with 2.
     */
    private DialogQueue dialogQueue = new DialogQueue(this);
    /**
     * Created only when the fragment has an activity at view creation, which is why every use is
     * null-checked.
     */
    private PersonalRecommendView homeBannerHelper;
    private LinearLayout recommendListLayout;
    private FrameLayout billboardContainer;
    private KwList<SongListInfo> songListResult;
    private AdInfo currentPopupAd;
    private View playBigView, playSmallView;
    /**
     * Holds one entry, the billboard title mapped to at most its first four lists;
     * reportFirstSectionExposure reads only that first entry.
     */
    private Map<String, List<SongListInfo>> firstSectionSongs;
    /**
     * One-shot latch: collapsePlayBar acts only while this is true and clears it, so the collapse
     * call runs at most once per instance.
     */
    private boolean canExpandPlayBar = true;
    /**
     * One-shot latch: expandPlayBar acts only while this is true and clears it, so later resumes
     * no longer re-show the play controller through that method.
     */
    private boolean canShrinkPlayBar = true;
    /**
     * Attached to EventTypes.HOME_EVENT in onContentViewCreated and detached in onDestroyView, so
     * the pair must stay balanced.
     */
    EventObserver eventListener = new EventObserver() {
        @Override
        public void onEvent() {
        }
    };
    /**
     * Set to true on the first landscape scroll event and not reset anywhere in this class;
     * isCustomActionBar returns it.
     */
    private boolean isScrolling = false;
    /**
     * Starts false, so shouldCacheView answers false until a landscape scroll event falls at or
     * below the threshold.
     */
    private boolean isScrolledToTop = false;  // 是否滚动到顶部
    /**
     * Returned from isImmersive; true only while the horizontal scroll offset is past the
     * play-panel threshold.
     */
    private boolean isScrolledPastThreshold = false;  // 是否滚动超过阈值


    /**
     * The pending popup-ad cache check. It is cancelled before a new one starts and in
     * onDestroyView, and cleared when its result is handled.
     */
    @Nullable
    private CancelableActionJavaHelper.ResultAction<Boolean> popupAdAction = null;

    /**
     * The layout resource must be set before the base class inflates, so orientation is read here
     * rather than at view creation.
     */
    public HomeRecommendFragment() {
        isVerticalLayout = DeviceUtils.isVerticalLayout();
        if (isVerticalLayout) {
            setLayoutId(R.layout.fragment_recommend_vertical);
        } else {
            setLayoutId(R.layout.fragment_recommend);
        }
    }

    /**
     * Order matters: the inflate timer starts first, then data is requested, and reportPageIn last
     * starts the popup-ad and strong-login checks.
     */
    private void onInflateFinished() {
        startPageLoad("INFLATE_COST");
        presenter.refreshData(false);
        reportPageIn();
    }

    /**
     * The grouping, inflation and adapter building run on KwThreadPool; the method itself posts
     * the UI work back to the main thread.
     */
    private void assembleHomeClassifyListAsync(KwList<SongListInfo> songLists) {
        KwThreadPool.run(() -> {
            assembleHomeClassifyList(songLists);
        });
    }

    /**
     * With no network it only sets StrongLoginUtil.dialogShowing. The callback below treats that
     * flag as a dialog already on screen, so while the flag stays set this class queues no
     * strong-login dialog.
     */
    private void checkStrongLogin() {
        //是否弹出强制登录窗口
        if (!NetworkUtils.isAvailable()) {
            StrongLoginUtil.dialogShowing = true;
            return;
        }
        StrongLoginManager.getInstance().requestStrongLogin(new ObjectCallback() {
            @Override
            public void onObject(@NonNull CallbackPayload payload) {
                // The callback thread is not guaranteed, so the check and the enqueue run on the
                // UI thread where dialogQueue is used.
                ThreadUtils.runOnUiThread(() -> {
                    if (payload.isRequired() && !StrongLoginUtil.dialogShowing) {
                        dialogQueue
                                .enqueue("stronglogin", 2, false, new DialogQueue.QueuedDialog() {
                                    @Override
                                    public boolean showDeferred(Runnable onDismiss) {
                                        // The returned boolean tells the queue whether a dialog
                                        // actually appeared; showLoginUI2 receives onDismiss so
                                        // the queue can advance when the dialog closes.
                                        return StrongLoginUtil.showLoginUI2(getActivity(), 1, payload, onDismiss);
                                    }

                                    @Override
                                    public void dismiss() {

                                    }
                                });
                    }
                });
            }

            @Override
            public void onToggle(boolean isFail) {

            }
        });
    }

    /**
     * Wired as the section's load listener, so tapping a card opens its detail page. Items that
     * are not SongListInfo, including null, are ignored. The source path is root, "歌单", category,
     * list name, and it is used both as the navigation argument and as the statistics path.
     */
    private void onSongListItemClick(BaseListAdapter adapter, int policy) {
        if (!(adapter.getItem(policy) instanceof SongListInfo)) {
            return;
        }
        SongListInfo lsInfo = (SongListInfo) adapter.getItem(policy);
        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        sourceType.appendChild("歌单");
        sourceType.appendChild(SourceType.makeNoEmptyStr(lsInfo.getCategoryName()));
        sourceType.appendChild(SourceType.makeNoEmptyStr(lsInfo.getName()));
        NavManager.navigateToFragmentWithArgs(SongListDetailFragment.class, BundleUtils.newBuilder().setTitle(lsInfo.getName())
                .setSourceType(sourceType)
                .put("songlist", lsInfo)
                .build());
        // 首页歌单点击
        Map<String, String> params = new HashMap<>();
        params.put("EVENT_NAME", "click_Home_HeadListModel");
        params.put("page_id", getPageType());
        params.put("elem_id", String.valueOf(lsInfo.getId()));
        params.put("elem_name", SourceType.makeNoEmptyStr(lsInfo.getName()));
        params.put("list_class", lsInfo.getCategoryName());
        StatisticsReporter.sendEvent(sourceType.generatePath(true), "OPEN_PAGE", params);
    }

    /**
     * Wired as the section's item click listener, acting as the card's quick-play button. If the
     * tapped list is the one the player last auto-played, the button toggles pause and resume;
     * otherwise it loads the list and starts playing from index 0.
     */
    private void onSongListPlayClick(BaseListAdapter adapter, int policy) {
        if (!(adapter.getItem(policy) instanceof SongListInfo)) {
            return;
        }
        SongListInfo lsInfo = (SongListInfo) adapter.getItem(policy);
        if (lsInfo == null) {
            return;
        }
        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        sourceType.appendChild("歌单");
        sourceType.appendChild(SourceType.makeNoEmptyStr(lsInfo.getCategoryName()));
        sourceType.appendChild(SourceType.makeNoEmptyStr(lsInfo.getName()));
        //当前在播放的是这个列表，就暂停
        if (PlayerStateManager.getInstance().isPreAutoPlayList(lsInfo.getId())) {
            KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
            // Buffering counts as playing, so a tap while buffering pauses instead of calling
            // continuePlay.
            if (PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING || PlayerManager.getInstance().getStatus() == PlayProxy.Status.BUFFERING) {//当前正在播放，暂停
                PlayerManager.getInstance().pause();
                reportPlayClick(lsInfo, sourceType, "PAUSE");
            } else {//恢复播放上一首播放列表
                PlayController.getInstance().continuePlay(1, ContinuePlayFrom.HOME_RECOMMEND_FRG);
                reportPlayClick(lsInfo, sourceType, "PLAY");
            }
        } else {//当前播放的是其他列表，即播放自己的歌单
            // Only starting a different list needs the network; pausing and resuming the current
            // one works offline.
            if (NetworkUtils.isAvailable()) {
                reportPlayClick(lsInfo, sourceType, "PLAY");
                // The songs come back through showMusicList, which replaces the playlist and
                // starts playback.
                presenter.loadMusicList(lsInfo, 0, sourceType);
            } else {
                ToastUtil.postToastForced(getResources().getString(R.string.network_error));
            }
        }
    }

    /**
     * Opens RecommendFragment with the section title and its full item list, not the truncated one
     * shown on the card. Serializable.class.cast throws ClassCastException when the list is not
     * Serializable; assembly always passes the ArrayList values of songListsByType.
     */
    private void onSectionMoreClick(String type, List music, View v) {
        // 首页-更多
        Bundle bundle = new Bundle();
        String title = titlesByType.get(type);
        bundle.putString("Title", title);
        bundle.putSerializable("Recommend_List", (Serializable) Serializable.class.cast(music));

        // When the type has no title, navigation still happens, but without page name, path or the
        // click event.
        if (title != null) {
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            sourceType.appendChild("歌单");
            sourceType.appendChild(title);
            bundle.putString("keyPageName", title);
            bundle.putSerializable("keyPagePath", sourceType);

            Map<String, String> params = new HashMap<>();
            params.put("EVENT_NAME", "click_Home_HeadListModel_More");
            params.put("page_id", getPageType());
            params.put("elem_name", "更多");
            StatisticsReporter.sendEvent(sourceType.generatePath(true) + "->更多", "", params);
        }
        NavManager.navigateToFragmentWithArgs(RecommendFragment.class, bundle);
    }

    private Unit showHomeClassifyListAsync(List<View> viewList, Map<String, TabEntity<SongListInfo>> adapters) {
        showHomeClassifyList(viewList, adapters);
        return null;
    }

    /**
     * Runs on a worker thread. It groups items by category id in first-appearance order and skips
     * category "3". It drops "1" unless the config shows it and appends "ad_banner" with every
     * item. For ids 2,5,3,5 the keys come out as 2, 5, ad_banner, and 5 holds two lists. It then
     * builds one adapter and frame per titled key and posts the publish step to the UI thread.
     */
    private void assembleHomeClassifyList(KwList<SongListInfo> body) {
        final long startTime = System.currentTimeMillis();
        this.songListResult = body;
        songListInfos = body.getList();
        // Local maps are filled here and only assigned to the fields inside the UI-thread post, so
        // click handlers never see a half-built map.
        final Map<String, List<SongListInfo>> songListsByType = new LinkedHashMap<>();
        final Map<String, String> titlesByType = new LinkedHashMap<>();
        for (int i = 0; i < songListInfos.size(); i++) {
            final SongListInfo info = songListInfos.get(i);
            if (!"3".equals(info.getCategoryId())) {
                // The first item of a category supplies its title, so a later item's different
                // category name is never shown.
                if (!songListsByType.containsKey(info.getCategoryId())) {
                    List<SongListInfo> list = new ArrayList<>();
                    list.add(info);
                    songListsByType.put(info.getCategoryId(), list);
                    titlesByType.put(info.getCategoryId(), info.getCategoryName());
                } else {
                    final List<SongListInfo> list = songListsByType.get(info.getCategoryId());
                    if (list != null) {
                        list.add(info);
                    }
                }
            }
        }
        if (!RecommendConfig.isCategoryOneVisible()) {
            songListsByType.remove("1");
            titlesByType.remove("1");
        }
        // Put last, so the ad section is iterated after every category. The copy also contains
        // category "3" items that were skipped above.
        songListsByType.put("ad_banner", new ArrayList<>(songListInfos));
        titlesByType.put("ad_banner", "广告");
        FragmentActivity activity = getActivity();
        // Leaving here is fine if the activity has finished: the maps above are rebuilt but not
        // published, and no views are inflated.
        if (!ActivityUtils.INSTANCE.isAlive(activity)) {
            return;
        }
        // A HashMap is fine because display order comes from viewList, which follows the
        // LinkedHashMap order.
        Map<String, TabEntity<SongListInfo>> adapters = new HashMap<>();
        List<View> viewList = new ArrayList<>();
        // Created even when there is no category "2"; it is attached only when adapters contains
        // "2".
        final FrameLayout billboardLayout = new FrameLayout(activity);
        Iterator<Map.Entry<String, List<SongListInfo>>> iterator = songListsByType.entrySet().iterator();
        // Maximum cards per regular section, read once per assembly from the home settings.
        int itemCount = ServiceLocator.INSTANCE.getHomeSettings().getItemCount();
        while (iterator.hasNext()) {
            // Reset on every entry because the billboard branch overrides the column count and the
            // scroll direction.
            int columnCount = isVerticalLayout ? 4 : 2;
            boolean horizontal = !isVerticalLayout;
            Map.Entry<String, List<SongListInfo>> entry = iterator.next();
            String key = entry.getKey();
            String title = titlesByType.get(key);
            List<SongListInfo> songs = entry.getValue();
            Logger.info(TAG, "key:" + key + " title:" + title);
            // A category whose first item has an empty name is skipped entirely: no adapter and no
            // view.
            if (!StringUtils.isEmpty(title)) {
                FrameLayout layout;
                boolean useDefaultStyle;
                int maxCount;
                boolean isBillboard;
                // Category "2" is the billboard. It is built in a detached frame that is placed in
                // billboardContainer on the UI thread, shows at most four items in four columns, and is never
                // added to viewList. With six lists only the first four are kept; with two, both
                // are.
                if ("2".equals(key)) {
                    // 榜单放在顶部容器中，只展示前四个
                    layout = billboardLayout;
                    // Recreated each time so it holds only this response's billboard. Exposure is
                    // reported here from the worker thread and again on every onFragmentResume.
                    firstSectionSongs = new HashMap<>();
                    columnCount = 4;
                    // subList is a view over the category list, capped with Math.min so a list
                    // shorter than four does not throw.
                    firstSectionSongs.put(title, songs.subList(0, Math.min(4, songs.size())));
                    reportFirstSectionExposure();
                    useDefaultStyle = false;
                    horizontal = false;
                    maxCount = 4;
                    isBillboard = true;
                } else {
                    try {
                        // An inflate failure ends the whole assembly and nothing is published, so
                        // the previously shown sections stay on screen.
                        layout = (FrameLayout) LayoutInflater.from(activity)
                                .inflate(R.layout.layout_recommend_item, null);
                    } catch (Exception e) {
                        Logger.error(TAG, "assembleHomeClassifyList inflate error " + e.getMessage());
                        return;
                    }
                    // -1 is MATCH_PARENT: full width when vertical and a fixed dimension
                    // otherwise; the height always matches the parent.
                    int width = isVerticalLayout ? -1
                            : KwApp.getInstance().getResources()
                            .getDimensionPixelOffset(R.dimen.home_rec_list_width);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, -1);
                    if (isVerticalLayout) {
                        params.topMargin = SkinManager.getInstance().getDimenPixelOffset(R.dimen.x33);
                    } else {
                        params.leftMargin = SkinManager.getInstance().getDimenPixelOffset(R.dimen.x18);
                        params.rightMargin = SkinManager.getInstance().getDimenPixelOffset(R.dimen.x18);
                    }
                    layout.setLayoutParams(params);
                    maxCount = itemCount;
                    isBillboard = false;
                    useDefaultStyle = true;
                }
                layout.setVisibility(View.VISIBLE);
                // The load listener opens the list's detail page, and the item click listener runs
                // the quick-play toggle. The "ad_banner" section hides its title.
                TabEntity.Builder builder = new TabEntity.Builder<>(activity)
                        .setContainer(layout).setTitleVisible(!"ad_banner".equals(key)).setTitle(title)
                        .setHorizontalScroll(horizontal).setMaxItems(maxCount).setSpanCount(2).setSpanCount(1)
                        .setSpanCount(columnCount).setTabMode(useDefaultStyle)
                        .setMoreClickListener(createMoreClickListener(key, songs))
                        .setLoadListener(createItemClickListener())
                        .setItemClickListener(createPlayClickListener());
                if (!isVerticalLayout) {
                    builder.setTitleStyle(R.drawable.home_background_tab)
                            .setDeepBackgroundRes(R.drawable.home_background_tab_deep);
                } else {
                    builder.setItemDecoration(new SpaceItemDecoration((int) KwApp.getInstance().getResources()
                            .getDimension(R.dimen.x25), 0));
                    builder.setVerticalMode(true);
                }
                // In landscape the billboard replaces the tab and item layouts and lays its four
                // cards out in a horizontal linear list with its own spacing.
                if (isBillboard && !isVerticalLayout) {
                    builder.setTabLayout(R.layout.layout_tab_entity_billboard);
                    builder.setItemLayout(R.layout.item_tab_entity_billboard_new);
                    builder.setLayoutManager(new KwLinearLayoutManager(activity, KwLinearLayoutManager.HORIZONTAL, false));
                    builder.setItemDecoration(new SpaceItemDecoration((int) KwApp.getInstance().getResources()
                            .getDimension(R.dimen.home_card_item_hor_offset), 0));
                }
                builder.setBillboard(isBillboard);
                // The customizer runs after all local settings and before build, so it can
                // override any of them.
                ServiceLocator.INSTANCE.getTabEntityCustomizer().customize(this, builder);
                try {
                    // The ad section gets no items and is not added to adapters or viewList here.
                    // loadFocusPicAd is requested from this worker thread, and showFocusPicAd adds
                    // the frame once ads arrive.
                    if ("ad_banner".equals(key)) {
                        builder.setTabLayout(R.layout.layout_tab_entity_ad);
                        adBannerAdapter = builder.buildWithStyle(1);
                        presenter.loadFocusPicAd(AdType.RECOMMAND_VER_BANNER);
                        adBannerLayout = layout;
                    } else {
                        TabEntity adapter = builder.build();
                        adapter.setItems(songs);
                        adapters.put(key, adapter);
                        // The billboard adapter stays in adapters, so it receives theme and
                        // playback refreshes, but its frame goes to billboardContainer instead of
                        // the section list.
                        if (!isBillboard) {
                            viewList.add(layout);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "assembleHomeClassifyList exception: " + e.getMessage());
                    return;
                }
            }
        }
        Logger.info(TAG, "[assembleHomeClassifyList] cost time " + (System.currentTimeMillis() - startTime));
        // The order in this block matters. showHomeClassifyList empties billboardContainer, so the
        // new billboard frame must be added after that call; added first, it would be removed
        // again.
        ThreadUtils.runOnUiThread(() -> {
            this.songListsByType = songListsByType;
            this.titlesByType = titlesByType;
            showHomeClassifyListAsync(viewList, adapters);
            if (adapters.containsKey("2")) {
                billboardContainer.addView(billboardLayout);
                billboardContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing before the first publish or for a null consumer. The field is read once into a
     * local, so reassigning classifyAdapters during the loop does not switch maps mid-iteration;
     * null values are skipped.
     */
    private void forEachAdapter(ValueConsumer<TabEntity<SongListInfo>> onEach) {
        if (onEach == null) {
            return;
        }
        Map<String, TabEntity<SongListInfo>> adaptersCopy = classifyAdapters;
        if (adaptersCopy == null || adaptersCopy.isEmpty()) {
            return;
        }
        for (Map.Entry<String, TabEntity<SongListInfo>> entry : adaptersCopy.entrySet()) {
            TabEntity<SongListInfo> entity = entry.getValue();
            if (entity != null) {
                onEach.accept(entity);
            }
        }
    }

    /**
     * Called for every adapter in onDestroyView so none keeps the destroyed view's context.
     */
    private static void releaseAdapter(TabEntity<SongListInfo> adapter) {
        if (adapter != null) {
            adapter.clearContext();
        }
    }

    /**
     * Bound to the network-state LiveData with the view's lifecycle; a true value triggers
     * presenter.retryLoad.
     */
    private void onStrongLoginChanged(Boolean isStrongLogin) {
        if (isStrongLogin) {
            presenter.retryLoad();
        }
    }

    /**
     * Called from reportPageOut to stop banner activity while the page is not shown; resumeAdapter
     * undoes it.
     */
    private static void pauseAdapter(TabEntity<SongListInfo> adapter) {
        if (adapter != null) {
            adapter.setBannerState(false);
        }
    }

    /**
     * Result of the cache check started in reportPageIn. If the check failed, nothing else
     * happens, including the adapter refresh. An expired ad cache loads a new popup ad, and the
     * strong-login check then waits until that ad closes in showPopupAd. Otherwise the
     * strong-login check runs immediately.
     */
    private Boolean onPopupAdResult(AdType adType, Boolean isOutFile, Boolean isFail) {
        popupAdAction = null;
        if (isFail) {
            return false;
        }
        Logger.info(TAG, " AdType.HOME_POPUP isOutFile:" + isOutFile);
        if (isOutFile) {
            presenter.loadPopupAd(adType);
        } else {
            checkStrongLogin();
        }
        refreshAdapters();
        return true;
    }

    /**
     * True when the entry for this ad type under the "AD_CACHE" group is out of date; a thrown
     * exception is left to CancelableActionJavaHelper.
     */
    private static Boolean queryAdCache(AdType adType) throws Exception {
        return CacheManager.getInstance().isOutOfDate("AD_CACHE", adType.toString());
    }

    private static void resumeAdapter(TabEntity<SongListInfo> adapter) {
        if (adapter != null) {
            adapter.setBannerState(true);
        }
    }

    /**
     * The boolean comes from updateLoginState, whose callers in this class pass SkinManager's
     * night-mode flag.
     */
    private static void setAdapterFlag(boolean userLogin, TabEntity<SongListInfo> adapter) {
        if (adapter != null) {
            adapter.applyTheme(userLogin);
        }
    }

    /**
     * Appends "快捷播放按钮" to the caller's SourceType, so it must be called only once per click, as
     * both branches of onSongListPlayClick do. The type argument is the PLAY or PAUSE event name.
     */
    private void reportPlayClick(SongListInfo lsInfo, SourceType sourceType, String type) {
        sourceType.appendChild("快捷播放按钮");
        Map<String, String> params = new HashMap<>();
        params.put("EVENT_NAME", "click_Home_HeadListModel_Play");
        params.put("page_id", getPageType());
        params.put("elem_id", String.valueOf(lsInfo.getId()));
        params.put("elem_name", SourceType.makeNoEmptyStr(lsInfo.getName()));
        params.put("list_class", lsInfo.getCategoryName());
        StatisticsReporter.sendEvent(sourceType.generatePath(true), type, params);
    }

    /**
     * Shows the play controller through the view helper at most once; see canShrinkPlayBar.
     */
    private void expandPlayBar() {
        if (getViewHelper() != null && canShrinkPlayBar) {
            canShrinkPlayBar = false;
            getViewHelper().setShowPlayController(true, false);
        }
    }

    /**
     * Hides the play controller through the view helper at most once; see canExpandPlayBar.
     */
    private void collapsePlayBar() {
        if (getViewHelper() != null && canExpandPlayBar) {
            canExpandPlayBar = false;
            getViewHelper().setShowPlayController(false, true);
        }
    }

    private static void refresh(TabEntity<SongListInfo> adapter) {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * Runs on the UI thread. classifyAdapters is replaced even when viewList is empty, but the
     * section views are swapped only when viewList has entries, so an empty result leaves the old
     * sections visible. The theme is reapplied afterwards so new adapters match the current skin.
     */
    private void showHomeClassifyList(final List<View> viewList, final Map<String, TabEntity<SongListInfo>> adapters) {
        if (!ActivityUtils.INSTANCE.isAlive(getActivity())) {
            Logger.info(TAG, "showHomeClassifyList activity is finished");
            return;
        }
        Logger.info(TAG, "[showHomeClassifyList] llRecommendList child count " + recommendListLayout.getChildCount());
        final long startTime = System.currentTimeMillis();
        if (billboardContainer != null && billboardContainer.getChildCount() > 0) {
            billboardContainer.removeAllViews();
        }

        if (adapters != null && !adapters.isEmpty()) {
            for (TabEntity<SongListInfo> adapter : adapters.values()) {
                // Reattaching before publishing lets each adapter bind to its container before
                // theme and refresh calls reach it.
                adapter.reattachView();
            }
        }
        this.classifyAdapters = adapters;
        if (viewList != null && !viewList.isEmpty()) {
            if (recommendListLayout.getChildCount() > 0) {
                recommendListLayout.removeAllViews();
            }
            for (View v : viewList) {
                recommendListLayout.addView(v);
            }
            updateLoginState(SkinManager.getInstance().isNightMode());
            Logger.info(TAG, "[showHomeClassifyList] cost time " + (System.currentTimeMillis() - startTime));
        } else {
            Logger.info(TAG, "[showHomeClassifyList] viewList is empty");
        }
    }


    /**
     * Counterpart of reportPageOut: rebinds the home banner callback and resumes banner state on
     * every published adapter.
     */
    private void refreshAdapters() {
        if (homeBannerHelper != null) {
            homeBannerHelper.attachBannerAndCallback();
        }
        forEachAdapter((TabEntity<SongListInfo> adapter) -> {
            resumeAdapter(adapter);
        });
    }

    private BaseListAdapter.OnItemClickListener createItemClickListener() {
        return (adapter, position) -> onSongListItemClick(adapter, position);
    }

    private BaseListAdapter.OnItemClickListener createPlayClickListener() {
        return (adapter, position) -> onSongListPlayClick(adapter, position);
    }

    /**
     * Captures the section's full item list, not the four-item billboard slice.
     */
    private View.OnClickListener createMoreClickListener(String type, List<SongListInfo> data) {
        return (v) -> onSectionMoreClick(type, data, v);
    }

    /**
     * showPopupAd is true only until the first reportPageOut, so the popup-ad check runs only on
     * entries before the page is first left; later entries go straight to the strong-login check.
     * An earlier pending check is cancelled so only one result is handled.
     */
    @Override
    protected void reportPageIn() {
        super.reportPageIn();

        if (showPopupAd) {
            final AdType adType = AdType.HOME_POPUP;
            if (popupAdAction != null) {
                popupAdAction.cancel();
            }
            (popupAdAction = (new CancelableActionJavaHelper<Boolean>())
                    .doAction(() -> {
                        return queryAdCache(adType);
                    })).bindOpt((isOutFile, isFail) -> {
                        return onPopupAdResult(adType, isOutFile, isFail);
                    });
        } else {
            checkStrongLogin();
            refreshAdapters();
        }
    }

    @Override
    public boolean isImmersive() {
        return isScrolledPastThreshold;
    }

    @Override
    protected HomeRecommendPresenter createPresenter() {
        return new HomeRecommendPresenter();
    }

    /**
     * The load timers are marked finished before assembly starts, so the recorded cost excludes
     * the worker-thread build.
     */
    @Override
    public void showSongLists(KwList<SongListInfo> body) {
        startPageLoad("REQUEST_COST");//加载数据的过程
        startPageLoad("DATA_RENDER_COST");//渲染数据的过程
        finishPageLoadDefault("MAIN_RECOMMEND");//渲染完成
        recommendPanelHelper.hideState();
        assembleHomeClassifyListAsync(body);//在子线程组装歌单列表并显示
    }

    /**
     * Once adapters are published, any code only hides the overlay. Before that, code 3 shows the
     * empty state, code 2 the network error, and every other code the server error.
     */
    @Override
    public void onLoadStateChanged(int code) {
        if (recommendPanelHelper == null) {
            return;
        }
        //有数据页面就不用改变状态
        recommendPanelHelper.hideState();
        if (classifyAdapters == null || classifyAdapters.isEmpty()) {
            if (code == 3) {
                recommendPanelHelper.showEmpty();
            } else if (code == 2) {//网络连接不上
                recommendPanelHelper.showNetworkError();
            } else {
                recommendPanelHelper.showServerError();
            }
            return;
        }
    }

    /**
     * Called from this class with the night-mode flag. It themes every published adapter, the
     * load-state colors, the play controller and the home banner.
     */
    @Override
    public void updateLoginState(boolean isLogin) {
        forEachAdapter((TabEntity<SongListInfo> adapter) -> {
            setAdapterFlag(isLogin, adapter);
        });
        if (recommendPanelHelper != null) {
            recommendPanelHelper.refreshColors();
        }

        cn.zenrevik.mod.playcontrol.PlayController playController = getViewHelper();
        if (playController != null) {
            playController.updateTheme(isLogin);
        }
        if (homeBannerHelper != null) {
            homeBannerHelper.applyTheme(isLogin);
        }
    }

    /**
     * Builds the load-state overlay, finds the containers, and in landscape sets up scrolling and
     * play panels. It then adds the personal banner, applies the theme, takes focus, and registers
     * event, player-state and presenter observers.
     */
    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View view, @Nullable Bundle savedInstanceState) {
        recommendPanelHelper = new LoadStateView(view, this);
        FrameLayout recommendContainer = view.findViewById(R.id.layout_personal_recommand_control);
        FrameLayout scrollView = view.findViewById(R.id.scrollView_home);
        billboardContainer = scrollView.findViewById(R.id.layout_billboard_songlist_control);
        // setOnScrollChangeListener on View needs API 23, and the play panels exist only in
        // landscape, so portrait never updates the scroll flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isVerticalLayout) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The threshold is the big play panel's width plus the x36 margin, or 300 px
                    // if the panel is missing. With a 400 px panel and a 40 px margin it is 440,
                    // so scrollX 500 shows the small panel and hides the controller.
                    int threshold = 0;
                    if (playBigView != null) {
                        final int width = playBigView.getWidth();
                        final Resources resources = getResources();
                        threshold = width + resources.getDimensionPixelOffset(R.dimen.x36);
                    } else {
                        threshold = 300;
                    }
                    isScrolling = true;
                    if (scrollX > threshold) {
                        playSmallView.setVisibility(View.VISIBLE);
                        collapsePlayBar();
                        // Only attached in landscape, where initViewHelper runs below, so the
                        // helper exists by the time scroll events arrive. Both branches call
                        // setShowPlayController on every event, while the one-shot methods act
                        // only once.
                        getViewHelper().setShowPlayController(false, true);
                        isScrolledPastThreshold = true;
                        isScrolledToTop = false;
                    } else {
                        getViewHelper().setShowPlayController(true, false);
                        playSmallView.setVisibility(View.GONE);
                        expandPlayBar();
                        isScrolledPastThreshold = false;
                        isScrolledToTop = true;
                    }
                }
            });
        }

        recommendListLayout = view.findViewById(R.id.ll_recommend_list);
        if (!isVerticalLayout) {
            playBigView = view.findViewById(R.id.layout_play_big);
            playSmallView = view.findViewById(R.id.layout_play_small);
        }
        // Without an activity the personal banner is never created, and every later use of
        // homeBannerHelper checks for null.
        if (getActivity() != null) {
            homeBannerHelper = new PersonalRecommendView(getActivity(), isVerticalLayout, this.presenter);
            homeBannerHelper.setSourceType(getSourceType());
            homeBannerHelper.bindPlaybackCallback();
            recommendContainer.addView(homeBannerHelper.getRootView());
        }
        if (!DeviceUtils.isVerticalLayout()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        updateLoginState(SkinManager.getInstance().isNightMode());

        FrameLayout content = view.findViewById(R.id.frameLayout_content);
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();

        EventBus.getInstance().attach(EventTypes.HOME_EVENT, eventListener);
        // Every player state change refreshes all section adapters so the play and pause marks
        // follow the player; cover changes refresh only the banner.
        addPlayerStateChangeListener(new PlayerStateManager.PlayerStateChangeObserver() {

            @Override
            public void onStateChanged(PlayerState state) {
                forEachAdapter((TabEntity<SongListInfo> adapter) -> {
                    refresh(adapter);
                });
                if (homeBannerHelper != null) {
                    homeBannerHelper.refreshIfEnabled();
                }
            }

            @Override
            public void onCoverChanged() {
                if (homeBannerHelper != null) {
                    homeBannerHelper.refreshIfEnabled();
                }
            }
        });

        // Paired with unregisterObserver in onDestroyView.
        presenter.registerObserver();
    }

    @Override
    public void showPopupAd(AdInfo adInfo) {
        //展示首页弹窗广告
        Activity activity = this.getActivity();
        // An ad is queued only for a live activity, because the dialog needs a valid context.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        dialogQueue
                .enqueue("popupAd" + (currentPopupAd == null ? "" : currentPopupAd.id), 1, false, new DialogQueue.QueuedDialog() {
                    @Override
                    public boolean showDeferred(Runnable onDismiss) {
                        // Whether or not the ad appears, onDismiss runs so the queue advances. The
                        // strong-login check runs after the ad closes, or immediately if it could
                        // not be shown.
                        boolean shown = AdPresenter.getInstance().showPopup(AdType.HOME_POPUP, getContext(), adInfo, (dialog) -> {
                            checkStrongLogin();
                            onDismiss.run();
                        });
                        if (shown) {
                            return true;
                        }
                        checkStrongLogin();
                        onDismiss.run();
                        return false;
                    }

                    @Override
                    public void dismiss() {
                        AdPresenter.getInstance().dismissPopup();
                    }
                });
    }

    @Override
    protected void onFirstVisible(@Nullable Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
    }

    @Override
    public void showLoading() {
        if (recommendPanelHelper != null) {
            recommendPanelHelper.showLoading();
        }
    }

    /**
     * Builds the path root, billboard title, joined list names and reports the joined ids and
     * names as one exposure event. Nothing is reported before the billboard has been assembled.
     */
    @Override
    public void reportFirstSectionExposure() {
        if (firstSectionSongs == null || firstSectionSongs.isEmpty()) {
            return;
        }
        Map.Entry<String, List<SongListInfo>> entry = firstSectionSongs.entrySet().iterator().next();
        String typeTitle = entry.getKey();
        List<SongListInfo> sectionSongs = entry.getValue();
        List<Long> firstSectionSongListIds = new ArrayList<>();
        List<String> firstSectionSongListNames = new ArrayList<>();
        for (int i = 0; i < sectionSongs.size(); i++) {
            SongListInfo info = sectionSongs.get(i);
            firstSectionSongListIds.add(info.getId());
            firstSectionSongListNames.add(info.getName());
        }
        String pageId = getPageType();
        PageTracker.markPage(pageId);
        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        sourceType.appendChild(SourceType.makeNoEmptyStr(typeTitle));
        String elemIds = ListJoiner.join(firstSectionSongListIds);
        String elemNames = ListJoiner.join(firstSectionSongListNames);
        StatisticsReporter.sendExposure(sourceType.generatePath(true) + "->" + elemNames, "exp_Home_HeadListModel", getPageType(), elemIds, elemNames);
    }

    @Override
    public boolean isCustomActionBar() {
        return isScrolling;
    }

    /**
     * Triggered from the error overlay; it retries the pending load and then forces a data
     * refresh.
     */
    @Override
    public void onRetry() {
        presenter.retryLoad();
        presenter.refreshData(true);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Logger.info(TAG, getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");

        // Moving focus to the root view keeps it off the sections while the page is paused.
        if (getView() != null) {
            getView().requestFocus();
        }
    }

    /**
     * Every resume reports billboard exposure and guide page events. The play-bar expand acts only
     * on the first resume.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Logger.info(TAG, getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentResume");
        reportFirstSectionExposure();
        GuideReporter guideReporter = GuideReporter.INSTANCE;
        guideReporter.reportPageEnter(getPageType());
        guideReporter.reportPageShow(getPageType());
        expandPlayBar();
    }

    /**
     * HOME_BANNER ads go to the personal banner. RECOMMAND_VER_BANNER ads need the ad adapter
     * built during assembly and are dropped if it is still null. When classifyAdapters exists, the
     * ad adapter joins it so forEachAdapter reaches it.
     */
    @Override
    public void showFocusPicAd(List<AdInfo> adInfos, AdType adType) {
        switch (adType) {
            case HOME_BANNER:
                if (homeBannerHelper != null) {
                    homeBannerHelper.onLoadAdInfoSuccess(adInfos, adType);
                }
                break;
            case RECOMMAND_VER_BANNER:
                if (adBannerAdapter == null) return;
                adBannerAdapter.setAds(adInfos, adType);
                if (classifyAdapters != null) {
                    classifyAdapters.put("ad_banner", adBannerAdapter);
                }
                adBannerAdapter.reattachView();

                // A view that still has a parent cannot be added elsewhere; addView would throw
                // IllegalStateException, so the frame is detached first and then re-added last.
                final ViewGroup parent = (ViewGroup) adBannerLayout.getParent();
                if (parent != null) {
                    parent.removeView(adBannerLayout);
                }
                recommendListLayout.addView(adBannerLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Switching showPopupAd off stops popup-ad checks on all later entries. It also pauses the
     * banner callback and every adapter's banner until reportPageIn resumes them.
     */
    @Override
    protected void reportPageOut() {
        super.reportPageOut();
        showPopupAd = false;

        if (homeBannerHelper != null) {
            homeBannerHelper.clearBannerCallback();
        }

        forEachAdapter((TabEntity<SongListInfo> adapter) -> {
            pauseAdapter(adapter);
        });
    }

    /**
     * Only home-banner failures are forwarded; a failed section ad leaves the ad section absent.
     */
    @Override
    public void onAdLoadFailed(AdType adType) {
        if (adType == AdType.HOME_BANNER) {
            if (homeBannerHelper != null) {
                homeBannerHelper.onLoadAdInfoFailed();
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPageLoadReporter(savedInstanceState);
        // The presenter must have its view before onViewCreated calls refreshData.
        presenter.attachView(this);
        getPageLoadReporter(savedInstanceState);
    }

    /**
     * Cancels the pending popup check, then unregisters the observers added in
     * onContentViewCreated and releases every adapter's context.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (popupAdAction != null) {
            popupAdAction.cancel();
        }
        presenter.unregisterObserver();

        if (homeBannerHelper != null) {
            homeBannerHelper.unregisterListeners();
        }
        forEachAdapter((TabEntity<SongListInfo> adapter) -> {
            releaseAdapter(adapter);
        });
        EventBus.getInstance().detach(EventTypes.HOME_EVENT, eventListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (homeBannerHelper != null) {
            homeBannerHelper.onFragmentPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homeBannerHelper != null) {
            homeBannerHelper.onFragmentResume();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInflateFinished();
        // Observing with the view lifecycle owner removes the observer when the view is destroyed.
        NetworkStateMonitor.INSTANCE.getNetworkState().observe(getViewLifecycleOwner(), this::onStrongLoginChanged);
    }

    @Override
    public String getPageType() {
        return "HomeTab";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Replaces the play queue with the loaded songs, starts at the first one, and stores the list
     * id under "appconfig" / "key_pre_play_list_from".
     */
    @Override
    public void showMusicList(List<Music> songs, BaseQukuItem info) {
        if (recommendPanelHelper != null) {
            recommendPanelHelper.hideState();
        }
        PlayController.getInstance().replacePlaylistAndPlay(songs, 0);
        PreferenceStore.setString("appconfig", "key_pre_play_list_from", "" + info.getId(), true);
    }

    /**
     * Only true after a landscape scroll event at or below the threshold.
     */
    @Override
    public boolean shouldCacheView() {
        return isScrolledToTop;
    }
}

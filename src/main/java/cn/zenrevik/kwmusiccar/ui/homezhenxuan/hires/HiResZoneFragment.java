/*
 * Shows the Hi-Res audio page as a list of zone tabs below an optional header image. Once the page
 * is first visible, the presenter loads the zones. showZones then builds one TabEntity per zone
 * and appends its container adapter to a ConcatAdapter. Tapping an item opens a song list or album
 * page, or plays a whole music zone. Tapping the play control on a song list or album either
 * pauses or resumes current playback, or asks the presenter for the tracks, which come back
 * through playSongs. tabViews is shared state: player-state changes refresh its icons, theme
 * switches restyle it, and onDestroyView releases it before the presenter cancels its requests.
 */
package cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;
import app.ui.GridLayoutManagerFactory;
import account.PlayerManager;
import app.activity.PaySwitchUtil;
import app.activity.PlayController;
import app.activity.ToastUtil;
import app.delegate.ModuleFacade;
import app.skin.SkinManager;
import app.ui.zhenxuan.RadioContainerAdapter;
import app.ui.zhenxuan.VerticalImageAdapter;
import app.ui.zhenxuan.ZhenxuanHeaderAdapter;
import stats.StatisticsReporter;
import tracking.PageTracker;

import cn.zenrevik.base.bean.HiResZone;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.LoadStateView;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.BaseMvpFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.AlbumMusicFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SongListDetailFragment;
import cn.zenrevik.kwmusiccar.ui.homeradio.TabEntity;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresalbum.HiResAlbumFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.hires.hiresmusics.HiResMusicFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerState;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayProxy;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import baseadapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import decoration.SpaceItemDecoration;

import navigation.NavManager;

import prefs.PreferenceStore;

public class HiResZoneFragment extends BaseMvpFragment<HiResZoneView, HiResZonePresenter> implements HiResZoneView {

    /**
     * Read once when the class loads, and passed as the maximum item count to every tab built in
     * showZones.
     */
    private static final int tabGap = ModuleFacade.impl.hiResTabConfig().getValue();
    private LoadStateView statusView;
    private RecyclerView recyclerView;
    //对于车机版，单独保存adapter，用来切换主题
    private ZhenxuanHeaderAdapter leftAdapter;
    private VerticalImageAdapter verticalAdapter;
    private ConcatAdapter concatAdapter;
    /**
     * showZones appends one entry per zone. The player-state, theme and destroy paths walk this
     * list.
     */
    List<TabEntity<HiResZone.HiResModule>> tabViews = new ArrayList<>();

    /**
     * Maps each module of the zone to a Music with its id, artist, name and image, keeping module
     * order. Because the tab is filled from the same zone.getModules list, a tapped tab position
     * indexes the same track in this playlist.
     */
    private List<Music> buildPlayList(HiResZone zone) {
        List<Music> list = new ArrayList<>();
        for (HiResZone.HiResModule module : zone.getModules()) {
            Music music = new Music();
            music.musicRid = module.getId();
            music.artist = module.getArtist();
            music.name = module.getName();
            music.imageUrl = module.getImageUrl();
            list.add(music);
        }
        return list;
    }

    private void onZoneHeaderClick(HiResZone zone, View view) {
        openZone(zone);
    }

    /**
     * Bound as the tab's load listener, so a plain item tap opens or plays the item.
     */
    private void onItemClick(HiResZone zone, BaseListAdapter adapter, int position) {
        openItem(adapter, zone, position);
    }

    /**
     * Bound as the tab's item click listener, which is used for the play/pause control on song
     * lists and albums.
     */
    private void onItemPlayClick(BaseListAdapter adapter, int position) {
        togglePlay(adapter, position);
    }

    /**
     * Given to LoadStateView as its retry action, so retrying reruns the zone request.
     */
    private void retryLoad() {
        presenter.loadZones();
    }

    /**
     * The event itself is not inspected: every tab is refreshed so its play icons follow the
     * current player state.
     */
    private void onPlayerStateChanged(PlayerState event) {
        if(tabViews.size() > 0) {
            for (TabEntity<HiResZone.HiResModule> tabView : tabViews) {
                //更新播放图标
                tabView.refresh();
            }
        }
    }

    /**
     * Static helper so that updateLoginState can apply the theme to each tab through forEach.
     */
    private static void applyNightMode(boolean event, TabEntity tabView) {
        tabView.applyTheme(event);
    }


    /**
     * Dispatches on the module type string: "8" opens a song list page, "13" opens an album page,
     * and "15" plays the zone's tracks. Other types, and items that are not modules, do nothing.
     */
    private void openItem(BaseListAdapter adapter, HiResZone zone, int position) {
        if (adapter.getItem(position) instanceof HiResZone.HiResModule) {
            HiResZone.HiResModule item = (HiResZone.HiResModule) adapter.getItem(position);
            switch (item.getType()) {
                case "8":
                    // 歌单
                    SongListInfo songListInfo = new SongListInfo();
                    songListInfo.setName(item.getName());
                    songListInfo.setImageUrl(item.getImageUrl());
                    songListInfo.setId(String.valueOf(item.getId()));

                    SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
                    // With a null name, navigation is skipped and only a warning is logged, but
                    // the click event below is still reported with the root-only source path.
                    if (item.getName() != null) {
                        sourceType.appendChild(item.getName());

                        Bundle bundle = BaseKuwoFragment.createArguments(getPageName(), getSourceType());
                        bundle.putSerializable("key_songlist_info", songListInfo);

                        NavManager.navigateToFragmentWithArgs(SongListDetailFragment.class, bundle);
                    } else {
                        Logger.warn("HiResZoneFragment", StringUtils.format(" onItemClick item:%s ", item));
                    }
                    Map<String, String> params = new HashMap<>();
                    // The song list case and the album case both report the same event name.
                    params.put("EVENT_NAME", "click_HiresAudio_Album");
                    params.put("page_id", getPageType());
                    params.put("elem_id", Long.toString(item.getId()));
                    params.put("elem_name", item.getName());
                    StatisticsReporter.logEventWithParams(sourceType.generatePath(true), "OPEN_PAGE", params);
                    break;
                case "13":
                    //专辑
                    AlbumInfo albumInfo = new AlbumInfo();
                    albumInfo.setName(item.getName());
                    albumInfo.setCoverUrl(item.getImageUrl());
                    albumInfo.setId(String.valueOf(item.getId()));

                    sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
                    if (item.getName() != null) {
                        sourceType.appendChild(item.getName());

                        Bundle bundle = BaseKuwoFragment.createArguments(getPageName(), getSourceType());
                        // The album is put under the same bundle key that the song list case uses.
                        bundle.putSerializable("key_songlist_info", albumInfo);

                        NavManager.navigateToFragmentWithArgs(AlbumMusicFragment.class, bundle);
                    } else {
                        Logger.warn("HiResZoneFragment", StringUtils.format(" onItemClick item:%s ", item));
                    }
                    params = new HashMap<>();
                    params.put("EVENT_NAME", "click_HiresAudio_Album");
                    params.put("page_id", getPageType());
                    params.put("elem_id", Long.toString(item.getId()));
                    params.put("elem_name", item.getName());
                    StatisticsReporter.logEventWithParams(sourceType.generatePath(true), "OPEN_PAGE", params);
                    break;
                case "15":
                    // 音乐
                    List<Music> list = buildPlayList(zone);
                    // Replaces the playlist with every track of the zone and starts at the tapped
                    // position. For example, tapping the third tab item starts the zone list at
                    // index 2.
                    PlayController.getInstance().replacePlaylistAndPlay(list, position);

                    // Single-track playback stores an empty source under this key, whereas
                    // playSongs stores the id of the loaded song list or album.
                    PreferenceStore.putString("appconfig", "key_pre_play_list_from", "", true);

                    sourceType = SourceType.makeSourceTypeWithRoot(getSourceType()).appendChild(item.getName());
                    StatisticsReporter.logEvent(sourceType.generatePath(true), "PLAY");
                    break;
            }

        }
    }

    /**
     * 播放音频，控制播放、暂停
     */
    private void togglePlay(BaseListAdapter adapter, int position) {
        // Only song lists ("8") and albums ("13") have a play control. If the tapped item is the
        // list PlayerStateManager reports as the pre-auto-play list, this toggles between pause
        // and resume. Otherwise the presenter fetches the tracks and later calls playSongs.
        if (adapter.getItem(position) instanceof HiResZone.HiResModule) {
            HiResZone.HiResModule item = (HiResZone.HiResModule) adapter.getItem(position);
            if (!"8".equals(item.getType()) && !"13".equals(item.getType())) {
                // 暂不支持其他类型
                return;
            }
            SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
            if (item.getName() != null) {
                sourceType.appendChild(item.getName());
            }
            if (PlayerStateManager.getInstance().isPreAutoPlayList(item.getId())) {
                KwCarPlay.setPlayFrom(PlayFrom.TOUCHSCREEN);
                // BUFFERING counts as playing, so a tap during buffering pauses. Any other status
                // resumes through continuePlay.
                if (PlayerManager.getInstance().getStatus() == PlayProxy.Status.PLAYING || PlayerManager.getInstance().getStatus() == PlayProxy.Status.BUFFERING) {
                    PlayerManager.getInstance().pause();
                    StatisticsReporter.logEvent(sourceType.generatePath(true), "PAUSE");
                } else {
                    PlayController.getInstance().continuePlay(1, ContinuePlayFrom.HIRES_ZONE_FRAGMENT);
                    StatisticsReporter.logEvent(sourceType.generatePath(true), "PLAY");
                }
            } else {
                if ("8".equals(item.getType())) {
                    // The song list path logs no PLAY event here, while the album path logs one
                    // before loading.
                    presenter.loadSongList(item.getId(), 0, sourceType);
                } else if ("13".equals(item.getType())) {
                    StatisticsReporter.logEvent(sourceType.generatePath(true), "PLAY");
                    presenter.loadAlbum(item.getId(), 0, sourceType);
                }
            }
        }
    }

    /**
     * Handles the zone's "more" header. Types "8" and "13" share HiResAlbumFragment, and "15"
     * opens HiResMusicFragment. Any other type neither navigates nor logs. The zone title becomes
     * the page name, and the whole zone is passed in the bundle.
     */
    private void openZone(HiResZone zone) {
        String title = zone.getTitle();
        SourceType sourceType = SourceType.makeSourceTypeWithRoot(getSourceType());
        sourceType.appendChild(SourceType.makeNoEmptyStr(title));
        Bundle bundle = BaseKuwoFragment.createArguments(title, sourceType);
        bundle.putSerializable("key_page_hi_res_zone", zone);

        switch (zone.getType()) {
            case "8":
            case "13":
                NavManager.navigateToFragmentWithArgs(HiResAlbumFragment.class, bundle);

                logOpenPage(sourceType);
                break;
            case "15":
                NavManager.navigateToFragmentWithArgs(HiResMusicFragment.class, bundle);

                logOpenPage(sourceType);
                break;
        }
    }

    private void logOpenPage(SourceType sourceType) {
        StatisticsReporter.logEvent(sourceType.generatePath(), "OPEN_PAGE");
    }


    @Override
    protected HiResZonePresenter createPresenter() {
        return new HiResZonePresenter();
    }

    {
        setTopLayoutId(R.layout.fragment_title);
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.fragment_hires_vertical);
        } else {
            setContentLayoutId(R.layout.fragment_hires);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPageLoadReporter(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each tab releases its context before the presenter cancels its pending requests.
        if(tabViews.size() > 0) {
            for (TabEntity<HiResZone.HiResModule> tabView : tabViews) {
                tabView.clearContext();
            }
        }
        presenter.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseParams(savedInstanceState, getArguments());
        ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), getRootView());

        ((TextView) view.findViewById(R.id.text_title)).setText(KwApp.getInstance().getString(R.string.home_hires_title));
        // This page has no search entry.
        ViewUtils.setVisibility(View.GONE, (LinearLayout)view.findViewById(R.id.iv_search));

        // The view helper is set up only in landscape, and it receives this page's source type.
        if(!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        recyclerView = initRecyclerView(view, R.id.recycle_view);
        // Retry on the state view reloads the zones through retryLoad.
        statusView = new LoadStateView(view, this::retryLoad);

        PaySwitchUtil.getInstance().showHiresDialog(getString(R.string.dialog_title),getString(R.string.dialog_hires_tips));

        addPlayerStateChangeListener(event -> onPlayerStateChanged(event));

        // The header adapter is added first and showZones appends the zone containers after it, so
        // the header stays at the top. In portrait the header exists only when the vertical header
        // config is enabled; otherwise the list starts with the first zone.
        concatAdapter = new ConcatAdapter();
        if(DeviceUtils.isVerticalScreen()) {
            if (ModuleFacade.impl.verticalHeaderConfig().isEnabled()) {
                verticalAdapter = new VerticalImageAdapter(R.drawable.icon_hires_vertical, R.drawable.icon_hires_vertical_deep);
                concatAdapter.addAdapter(verticalAdapter);
            }
        } else {
            //只添加左侧大图
            leftAdapter = new ZhenxuanHeaderAdapter(R.drawable.icon_hires_left, R.drawable.icon_hires_left_deep);
            concatAdapter.addAdapter(leftAdapter);
        }
        recyclerView.setAdapter(concatAdapter);

        //执行UI刷新
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    @Override
    protected void onFirstVisible(Bundle savedInstanceState) {
        super.onFirstVisible(savedInstanceState);
        // The view must be attached before loading, because loadZones returns without doing
        // anything when no view is attached.
        presenter.attachView(this);
        presenter.loadZones();
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        // The flag selects the night or day background. Each tab is restyled, and the header
        // adapters are rebound so they pick the matching one of the two drawables they were built
        // with. The theme delegate is notified last.
        super.updateLoginState(isNightMode);

        //切换根布局样式
        ViewUtils.setBackgroundColor(isNightMode ? SkinManager.getInstance().getColor(R.color.deep_background) : SkinManager.getInstance().getColor(R.color.main_background_color), getRootView());

        if (!tabViews.isEmpty()) {
            tabViews.forEach(view -> applyNightMode(isNightMode, view));
        }

        if(leftAdapter != null) {
            //更新adapter，对于车机版进行主题切换
            leftAdapter.notifyDataSetChanged();
        }
        if(verticalAdapter != null) {
            //更新adapter，对于车机版进行主题切换
            verticalAdapter.notifyDataSetChanged();
        }

        ModuleFacade.impl.themeDelegate().onNightModeChanged(this, isNightMode);
    }

    @Override
    protected GridLayoutManager createLayoutManager(boolean isVertical) {
        return GridLayoutManagerFactory.createNonScrollingLayoutManager(getActivity(), isVertical);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration(boolean isVertical) {
        // Items are spaced by the x18 dimension.
        return new SpaceItemDecoration((int) KwApp.getInstance().getResources().getDimension(R.dimen.x18), 0, isVertical);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Logger.info("HiResZoneFragment", this.getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
        // When paused, focus moves to the root view if it still exists; getView is null once the
        // view is destroyed.
        if(getView() != null) {
            getView().requestFocus();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Logger.info("HiResZoneFragment", this.getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentResume");
    }

    @Override
    public void playSongs(List<Music> listMusic, long id) {
        // The loaded tracks always start at index 0, and the song list or album id is recorded as
        // the source under the same key that openItem clears for single tracks.
        PlayController.getInstance().replacePlaylistAndPlay(listMusic, 0);
        PreferenceStore.putString("appconfig", "key_pre_play_list_from", String.valueOf(id), true);
    }

    @Override
    public void showZones(List<HiResZone> zones) {
        // Any loading or error state is hidden before the tabs are added.
        if(statusView != null) {
            statusView.hideState();
        }
        for (HiResZone zone : zones) {
            // The zone type picks the tab form. Music zones ("15") use the music item layout with
            // 4 columns in portrait and 1 in landscape, tagged with the type. All other zones use
            // item style 1 with 4 or 2 columns and no tag.
            String zoneHiResId = zone.getType();
            TabEntity.Builder builder = new TabEntity.Builder<>(getActivity())
                    .setTitleVisible(true)
                    .setTitle(zone.getTitle())
                    .setTabLayout(DeviceUtils.isVerticalScreen() ? R.layout.layout_tab_entity_zhenxuan_vertical : R.layout.layout_tab_entity_zhenxuan)
                    .setMaxItems(tabGap)
                    .setMoreClickListener((v) -> onZoneHeaderClick(zone, v))
                    .setLoadListener((baseListAdapter, position) -> onItemClick(zone, baseListAdapter, position))
                    .setItemClickListener((baseListAdapter, position) -> onItemPlayClick(baseListAdapter, position));
            if(DeviceUtils.isVerticalScreen()) {
                builder.setItemDecoration(new SpaceItemDecoration((int) KwApp.getInstance().getResources().getDimension(R.dimen.x16), 0)).setDeepTheme(true).setShowBackground(false);
            } else {
                builder.setTitleStyle(R.drawable.background_zhenxuan_tab).setDeepBackgroundRes(R.drawable.background_zhenxuan_tab_deep).setShowBackground(true);
            }
            RadioContainerAdapter containerAdapter;
            if ("15".equals(zoneHiResId)) {
                // 音乐
                builder.setItemLayout(DeviceUtils.isVerticalScreen() ? R.layout.item_tab_hires_music_vertical : R.layout.item_tab_hires_music).setSpanCount(DeviceUtils.isVerticalScreen() ? 4 : 1);
                builder.setTag(zoneHiResId);
                // The theme delegate can adjust the builder before the tab is built.
                ModuleFacade.impl.themeDelegate().configureTab(this, builder);
                TabEntity tabEntity = builder.build();

                // 音乐单列时重设宽度
                if(DeviceUtils.isVerticalScreen()) {
                    containerAdapter = new RadioContainerAdapter(tabEntity);
                } else {
                    // In landscape the single-column music tab gets a fixed width from
                    // hires_music_tab_width.
                    containerAdapter = new RadioContainerAdapter(tabEntity, getResources().getDimensionPixelOffset(R.dimen.hires_music_tab_width));
                }

                tabEntity.setItems(zone.getModules());
                tabViews.add(tabEntity);
            } else {
                // 歌单 & 专辑
                builder.setSpanCount(DeviceUtils.isVerticalScreen() ? 4 : 2)
                        .setItemStyle(1);
                builder.setTag(null);
                ModuleFacade.impl.themeDelegate().configureTab(this, builder);
                TabEntity tabEntity = builder.build();
                containerAdapter = new RadioContainerAdapter(tabEntity);
                tabEntity.setItems(zone.getModules());
                tabViews.add(tabEntity);
            }

            // Containers are appended in the order the zones arrive, after the header.
            concatAdapter.addAdapter(containerAdapter);
        }
    }
    @Override
    public void showLoading() {
        if(statusView != null) {
            statusView.showLoading();
        }
    }

    @Override
    public void showTotal(int total) {

    }

    @Override
    public void showLoadError(int state) {
        // Shown as a toast, and used for track loading: 3 means empty data, 2 means no network,
        // and any other code means a server error.
        if (state == 3) {
            ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.data_empty));
        } else {
            if (state == 2) {
                ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.network_no_available));
            } else {
                ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.server_error));
            }
        }
    }

    @Override
    public void showLoadState(int state) {
        if(statusView == null) {
            return;
        }
        // The same code mapping as showLoadError, but shown in the page's state view; used for the
        // zone request. The previous state is cleared first.
        statusView.hideState();
        if (state == 3) {
            statusView.showEmpty();
        } else {
            if (state == 2) {
                statusView.showNetworkError();
            } else {
                statusView.showServerError();
            }
        }

    }

    @Override
    public void showContent() {

    }

    @Override
    protected void reportPageIn() {
        // Page-in is logged and the current path is set only when a page name exists. The path
        // comes from generatePath(true), or is null without a source type.
        PageTracker.trackPage(getPageType());

        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sourceType = getSourceType();
            String path = sourceType != null ? sourceType.generatePath(true) : null;
            StatisticsReporter.logPage(PageLogExt.LogType.PageIn, path, getPageType(), "", "", -1, getSchemeKey());
            StatisticsReporter.setCurrentPath(path);
        }

        // 记录时间便于计算耗时
        startTime = SystemClock.elapsedRealtime();
        StatisticsReporter.setPageInTime(startTime);
    }

    @Override
    protected void reportPageOut() {
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sourceType = getSourceType();
            String path = sourceType != null ? sourceType.generatePath(true) : null;
            String pageType = getPageType();
            StatisticsReporter.logPage(PageLogExt.LogType.PageOut, path, pageType, "", "", SystemClock.elapsedRealtime() - startTime, getSchemeKey());
        }

        // The current path is cleared even when no page-out was logged.
        StatisticsReporter.setCurrentPath(null);
    }

    @Override
    public String getPageType() {
        // This value is used as page_id in click events and as the page type in page logs.
        return "HiresAudio";
    }

}

/*
 * Hosts the five top-level tabs of the main screen in a paging view, with a header row of tab
 * labels, a search box, a logo, a user avatar and a VIP badge. Tab positions map through the
 * static TABS table to page kinds. TabPagerAdapter turns those kinds into child fragments, and
 * addTab turns them into TabHolder entries; selectTab and onPageSelected keep the pager,
 * currentTab and the tab styling in step. Event-bus listeners bring in external open/play actions,
 * tab switch requests, start-up config, login and VIP changes, and timer ticks. The light or deep
 * styling and the background follow the flag passed to updateLoginState, and actions that arrive
 * while the fragment is stopped wait in pendingAction until the next onStart.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import account.LyricManager;
import account.PlayerManager;

import action.ActionListener;
import action.SimpleActionListener;

import adapterbase.ClassifyPagerAdapter;

import api.MusicApi;
import callback.ResultCallback;

import cn.zenrevik.base.bean.KwList;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.BillboardInfo;
import cn.zenrevik.base.bean.quku.StartUpConfig;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.uilib.NestedParentViewPager;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.LazyLoadFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.AlbumMusicFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.ArtistMusicFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.BillBoardDetailFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.MineFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.SongListDetailFragment;
import cn.zenrevik.kwmusiccar.ui.homeradio.HomeRadioFragment;
import cn.zenrevik.kwmusiccar.ui.homeradio.HomeRadioMusicFragment;
import cn.zenrevik.kwmusiccar.ui.homerecommend.HomeRecommendFragment;
import cn.zenrevik.kwmusiccar.ui.homezhenxuan.HomeZhenxuanFragment;
import cn.zenrevik.kwmusiccar.ui.musiclib.MusicLibFragment;
import cn.zenrevik.kwmusiccar.ui.nowplaying.NowPlayingFragment;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.open.base.FetchSongLitMusicType;
import cn.zenrevik.open.base.SortArtistAlbumType;
import cn.zenrevik.statistics.SourceType;
import cn.zenrevik.unkeep.base.bean.PlayFrom;

import com.zenrevik.h5.ui.WebPayActivity;

import app.delegate.ModuleFacade;

import app.activity.PlayController;

import app.player.event.EmptyUserListener;
import app.player.event.EmptyVipListener;

import app.listener.BaseListener;
import event.EventBus;
import event.EventKeys;

import imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger;

import app.model2.RequestResult;

import org.json.JSONObject;

import app.music.placeholder.SentinelHolder;

import app.player.AdListener;
import app.player.ResolutionListener;
import app.player.StartUpListener;
import app.player.TimerListener;
import app.player.VipInfoListener;

import app.skin.SkinManager;

import imagetarget.ImageDataSource;
import imagetarget.ImageLoadListener;

import userinfo.UserInfoHelper;

import skinview.SkinViewHelper;

/**
 * Listens to its own tab frames for clicks and to the pager for page changes; both routes end in
 * selectTab.
 */
public class MainFragment extends BaseKuwoFragment implements View.OnClickListener,
        NestedParentViewPager.OnPageChangeListener {
    private static final String TAG = MainFragment.class.getSimpleName();

    private LinearLayout searchLayout;
    private TextView recommendTab;
    private TextView radioTab;
    private TextView musicLibTab;
    private TextView mineTab;
    private ImageView userHeader;


    private ImageView vipLogo;

    private TextView searchIcon;
    private TextView searchText;
    private TextView relaxTab;
    private TextView homeTab;
    private TextView zhenxuanTab;
    private ImageView logoView;
    /**
     * Built in onViewCreated and used for every logo load in the light and deep styles.
     */
    private KwRequestOptions logoOptions;

    private ImageView soundEffectView;


    ////////////////////////////////////////////////////
    //viewpager相关
    ////////////////////////////////////////////////////
    private NestedParentViewPager viewPager;

    /**
     * One holder per tab position, filled by addTab in position order, so a holder's list index
     * equals its index field and its pager position.
     */
    private final ArrayList<TabHolder> tabHolders = new ArrayList<>(); //对应的每个tab

    private ClassifyPagerAdapter pagerAdapter;

    /**
     * Adapter state read from the saved bundle in onViewCreated and handed to restoreState before
     * the adapter is attached to the pager.
     */
    private Parcelable savedChildState = null;

    ////////////////////////////////////////////////////
    //背景图片相关引用
    ////////////////////////////////////////////////////
    private KwRequestOptions backgroundOptions;
    private KwRequestOptions pngOptions = null;
    private KwRequestOptions headOptions = null;

    /**
     * Position of the highlighted tab. Only selectTab writes it, after clamping it to the holder
     * range; the indicator, the avatar rule and getCurrentTabType read it.
     */
    private int currentTab = TAB_RECOMMEND;
    /**
     * Visible flag last applied by updateLoginState. Null means no style has been applied to the
     * current view yet, which makes the next call apply unconditionally and makes timer ticks do
     * nothing; onDestroyView resets it.
     */
    private Boolean lastVisible = null;
    /**
     * Latest external action waiting to run; a newer action replaces an older one that has not run
     * yet.
     */
    private Runnable pendingAction = null;
    /**
     * True between onStart and onStop; decides whether an incoming action runs at once or waits
     * for the next onStart.
     */
    private boolean resumed = false;

    private ImageView kidsEntryView;

    private BaseListener refreshListener;

    public MainFragment() {
        // On every timer tick the background and the current tab indicator are rebuilt, so a
        // background URL or theme color that changed in the meantime gets picked up.
        refreshListener = new TimerListener() {
            @Override
            public void onTimerTick() {
                EventBus.getInstance().post(new EventBus.Task() {
                    @Override
                    public void call() {
                        // The tick is handled on the event bus and may arrive after the fragment
                        // has detached. Without a context or a styled view there is nothing to
                        // redraw.
                        if (getContext() == null || lastVisible == null) {
                            return;
                        }
                        loadBackground(lastVisible);
                        updateTabIndicator();
                    }
                });
            }
        };
    }

    /**
     * Applies start-up config pushed over the event bus; the config already present when the view
     * is created is applied directly in onViewCreated.
     */
    private StartUpListener startUpListener = new StartUpListener() {
        @Override
        public void onStartUpConfig(StartUpConfig config) {
            applyStartUpConfig(config);
        }
    };

    /**
     * Receives external open/play requests. Each one is wrapped into pendingAction and any
     * WebPayActivity instance is finished first; the action then runs now if the fragment is
     * started, otherwise onStart runs it later.
     */
    ActionListener actionListener = new SimpleActionListener() {
        @Override
        public void onAction(final long id, final int type, final int action, final int resIdx) {
            pendingAction = () -> dispatchAction(action, id, type, resIdx);
            if (WebPayActivity.getInstance() != null) {
                WebPayActivity.getInstance().finish();
            }
            // When the fragment is started the action runs at once, and the slot is cleared so
            // that onStart does not run it a second time.
            if (resumed){
                if (pendingAction != null){
                    pendingAction.run();
                }
                pendingAction = null;
            }
        }

        // action: 0专辑 1单曲 2歌单 3榜单 4歌手
        private void dispatchAction(int action, long id, int type, int resIdx) {

            // Action codes other than 0 to 4 fall through the switch and do nothing; the type is
            // passed on unchanged to the matching handler.
            switch (action) {
                case 0:
                    ChargeUtils.chargePending = false;
                    openAlbum(id, type, resIdx);
                    break;
                case 1:
                    playSong(id, type);
                    break;
                case 2:
                    openSongList(id, type);
                    break;
                case 3:
                    openBillboard(id, type);
                    break;
                case 4:
                    openArtist(id, type);
                    break;
            }
        }

    };

    /**
     * Login results and ad errors both only redraw the avatar and badge; this listener is
     * registered only while the view exists.
     */
    private final AdListener loginListener = new EmptyUserListener() {

        @Override
        public void onLoginResult(boolean success, String message, String code) {
            updateUserHeader();
        }

        @Override
        public void onAdError(boolean success, String message, int errCode) {
            updateUserHeader();
        }
    };
    private final VipInfoListener vipListener = new EmptyVipListener() {
        @Override
        public void onVipInfoRefresh() {
            updateUserHeader();
        }
    };
    /**
     * Switch requests from elsewhere only move the pager; out-of-range indexes fall back to the
     * recommend tab in scrollToTab.
     */
    private final ResolutionListener tabSwitchListener = index -> scrollToTab(index);

    /**
     * Binds one TabInfo to its frame and label views: the frame gets an accessibility description
     * from the tab title and this fragment as click listener, and a TabHolder keyed by the frame
     * id is appended. The typeface and unselected size are read on every call, so they end up
     * holding the values of the last tab added; deselectTabView restores them.
     */
    private void addTab(View rootView, int index, TabInfo info) {

        Logger.debug(TAG, "[addTab]: " + index);

        // Both ids come from TabInfo, so the root view must contain every frame and label listed
        // in TABS, or findViewById returns null here.
        TextView tv = rootView.findViewById(info.textViewId);
        View frame = rootView.findViewById(info.frameId);

        ContentDescUtils.setDescription(frame, info.titleResId);

        frame.setOnClickListener(this);

        tabTypeface = tv.getTypeface();
        unselectTextSize = getResources().getDimensionPixelSize(R.dimen
                .tv_tab_unselect_size);

        // The label and highlighted flag are left as null and false; viewId is set after
        // construction because it is not a constructor argument.
        TabHolder tabHolder = new TabHolder(index, tv, null, false);
        tabHolder.viewId = info.frameId;

        tabHolders.add(tabHolder);
    }

    /**
     * Handles album actions. Types 0 and 2 open the album page with a JSON string of extras,
     * autoplaying only for type 0 and passing the resource index as the source page; type 1 plays
     * instead of opening. Other types do nothing.
     */
    private void openAlbum(final long albumId, final int type, final int appearSourcePage) {
        AlbumInfo info = new AlbumInfo();
        info.setId(String.valueOf(albumId));
        switch (type) {
            case 0://直接打开专辑详情页
            case 2:
                Map<String, String> extras = new HashMap<>();
                extras.put("key_album_id", String.valueOf(albumId));
                // (type == 0) + "" yields the string "true" or "false"; for type 2 it is "false",
                // so the page opens without playing.
                extras.put("key_album_autoplay", ((type == 0) + ""));
                extras.put("key_from_page", appearSourcePage + "");//标志是从哪个页面跳转过去
                AlbumMusicFragment.launchContentUri(new JSONObject(extras).toString());
                break;
            case 1://打开专辑播放
                // With chargePending set, playback resumes through continuePlay instead of
                // fetching the list again.
                if (ChargeUtils.chargePending) { //出现购买弹窗时 直接进行专辑播放
                    PlayController.getInstance().continuePlay(1,
                            ContinuePlayFrom.MINE_FRG_ALBUM_WEB);
                } else { //否则的话 需要获取一遍列表再进行播放
                    // Fetches the album songs with arguments 0 and 30 and replaces the playlist
                    // with the returned items, starting at the first. On failure only an error is
                    // logged and playback is unchanged.
                    MusicApi.fetchAlbumSongs(info, 0, 30, new ResultCallback<KwList<Music>>() {
                        @Override
                        public void onResult(RequestResult<KwList<Music>> result) {
                            if (result.isOk()) {
                                KwList<Music> data = result.getData();
                                PlayController.getInstance().replacePlaylistAndPlay(data.getItems(), 0);
                            } else {
                                Logger.error(TAG, "购买成功- 获取专辑歌曲失败 - 不执行播放");
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Types 0 and 2 open the artist page after a 200 ms delay on the event bus, autoplaying only
     * for type 0. Type 1 fetches the artist's songs sorted by hot, with arguments 0 and 30, and
     * plays them from the first. Other types do nothing.
     */
    private void openArtist(final long artistId, int type) {
        switch (type) {
            case 0://直接打开歌手详情页
            case 2:
                // The extras map is built inside the delayed task from the captured id and type,
                // when the task runs.
                EventBus.getInstance().postDelayed(200, new EventBus.Task() {
                    @Override
                    public void call() {
                        Map<String, String> extras = new HashMap<>();
                        extras.put("artistId", artistId + "");
                        extras.put("key_autoS_play", ((type == 0) + ""));
                        ArtistMusicFragment.launchUri(new JSONObject(extras).toString());
                    }
                });
                break;
            case 1://直接播放
                ArtistInfo info = new ArtistInfo();
                info.setId(artistId + "");
                MusicApi.fetchArtistSongs(info, SortArtistAlbumType.Hot, 0, 30, new ResultCallback<KwList<Music>>() {
                    @Override
                    public void onResult(RequestResult<KwList<Music>> result) {
                        // A null data object counts as a failure here, the same as a result that
                        // is not ok.
                        if (result.isOk() && result.getData() != null) {
                            KwList<Music> data = result.getData();
                            PlayController.getInstance().replacePlaylistAndPlay(data.getItems(), 0);
                        } else {
                            Logger.error(TAG, "获取歌单歌曲失败 - 不执行播放");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Same scheme as openArtist, for billboards: types 0 and 2 open the detail page after a delay,
     * and type 1 fetches the songs and plays them.
     */
    private void openBillboard(final long id, int type) {
        switch (type) {
            case 0://直接打开页面
            case 2:
                EventBus.getInstance().postDelayed(200, new EventBus.Task() {
                    @Override
                    public void call() {
                        Map<String, String> extras = new HashMap<>();
                        extras.put("billboardId", id + "");
                        extras.put("key_autoS_play", ((type == 0) + ""));
                        BillBoardDetailFragment.notifyContentUri(new JSONObject(extras).toString());
                    }
                });

                break;
            case 1://直接播放
                BillboardInfo info = new BillboardInfo();
                info.setId(id + "");
                MusicApi.fetchBillboardSongs(info, 0, 30, new ResultCallback<KwList<Music>>() {
                    @Override
                    public void onResult(RequestResult<KwList<Music>> result) {
                        if (result.isOk() && result.getData() != null) {
                            KwList<Music> data = result.getData();
                            PlayController.getInstance().replacePlaylistAndPlay(data.getItems(), 0);
                        } else {
                            Logger.error(TAG, "获取歌单歌曲失败 - 不执行播放");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Both branches fetch the song by id and, when the result is non-null and ok with non-null
     * data, play a one-item list from index 0 tagged with the H5 play source. Types 0 and 2 also
     * open the now-playing page 500 ms after playback starts; type 1 only plays. A failed fetch
     * does nothing at all.
     */
    private void playSong(final long id, int type) {
        Music rs = new Music();
        rs.musicRid = id;
        switch (type) {
            case 0://直接播放并打开 正在播放界面
            case 2:
                MusicApi.fetchMusicById(id, new ResultCallback<Music>() {
                    @Override
                    public void onResult(RequestResult<Music> result) {
                        if (result != null && result.isOk() && result.getData() != null) {
                            List<Music> ds = new ArrayList<>();
                            ds.add(result.getData());

                            PlayController.getInstance().playList(ds, 0, PlayFrom.H5
                                    .getValue());
                            // The now-playing page is launched only on success, and only after the
                            // delay, so the launch follows the playList call.
                            EventBus.getInstance().postDelayed(500, new EventBus.Task() {
                                @Override
                                public void call() {
                                    NowPlayingFragment.launchNowPlaying();
                                }
                            });
                        }
                    }
                });
                break;
            case 1://不打开播放界面只进行播放
                MusicApi.fetchMusicById(id, new ResultCallback<Music>() {
                    @Override
                    public void onResult(RequestResult<Music> result) {
                        if (result != null && result.isOk() && result.getData() != null) {
                            List<Music> ds = new ArrayList<>();
                            ds.add(result.getData());

                            PlayController.getInstance().playList(ds, 0, PlayFrom.H5
                                    .getValue());
                        }
                    }
                });
                break;
        }
    }

    /**
     * Song-list counterpart of openArtist. Types 0 and 2 open the detail page after 200 ms,
     * autoplaying only for type 0; type 1 fetches unfiltered songs with arguments 0 and 30 and
     * plays them from the first.
     */
    private void openSongList(final long songListId, int type) {
        switch (type) {
            case 0://直接打开页面
            case 2:
                EventBus.getInstance().postDelayed(200, new EventBus.Task() {
                    @Override
                    public void call() {
                        Map<String, String> extras = new HashMap<>();
                        extras.put("key_songlist_id", songListId + "");
                        extras.put("key_autoS_play", ((type == 0) + ""));
                        SongListDetailFragment.openSongListDetail(new JSONObject(extras).toString());
                    }
                });
                break;
            case 1://直接播放
                MusicApi.fetchSongListSongs(songListId, 0, 30, FetchSongLitMusicType.NotFilter, new ResultCallback<KwList<Music>>() {
                    @Override
                    public void onResult(RequestResult<KwList<Music>> result) {
                        if (result.isOk() && result.getData() != null) {
                            KwList<Music> data = result.getData();
                            PlayController.getInstance().replacePlaylistAndPlay(data.getItems(), 0);
                        } else {
                            Logger.error(TAG, "获取歌单歌曲失败 - 不执行播放");
                        }
                    }
                });
                break;
        }
    }

    /**
     * Builds the arguments for a tab's child fragment: the localized title as page name, and a
     * SourceType path whose root is this fragment's page name, with the title appended as a child.
     */
    private Bundle createTabArguments(int titleResId) {

        String title = getString(titleResId);

        SourceType sourceType = new SourceType(getPageName());
        sourceType.appendChild(title);

        Bundle args = new Bundle();
        args.putString("keyPageName", title);
        args.putSerializable("keyPagePath", sourceType);
        return args;
    }

    /**
     * Asks the lyric manager for a theme color for this device type and night mode. A result of 0
     * counts as no theme color and falls back to the highlight color resource.
     */
    private static int getHighlightColor() {
        int color = LyricManager.getInstance().getThemeColor(DeviceUtils.getDeviceType(),
                SkinManager.getInstance().isNightMode());
        if (color == 0) {
            color = KwApp.getInstance().getResources().getColor(R.color.text_color_highlight);
        }
        return color;
    }

    /**
     * Does nothing before the view exists. With five holders, for example, index 5 or -1 becomes
     * TAB_RECOMMEND, which is position 1.
     */
    private void scrollToTab(int position) {
        if (viewPager == null) {
            return;
        }
        if (position < 0 || position >= tabHolders.size()) {
            position = TAB_RECOMMEND;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Marks the label as selected, sets it to the selected size in pixels, makes it bold and draws
     * the indicator drawable tinted with the current highlight color.
     */
    private void selectTabView(TabHolder tabInfo) {
        if (tabInfo == null || tabInfo.textView == null) {
            return;
        }

        tabInfo.textView.setSelected(true);

        tabInfo.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(
                R.dimen.tv_tab_select_size));

        tabInfo.textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ModuleFacade.impl.getTabIndicator().applyIndicator(tabInfo.textView, R.drawable.top_navi_line, getHighlightColor());
    }

    /**
     * Kids mode hides the home entry and shows the kids entry; the relax entry shows only when its
     * feature is enabled and kids mode is off. A null config changes nothing, and each view is
     * skipped if the layout lacks it.
     */
    private void applyStartUpConfig(StartUpConfig startUpConfig) {
        if (startUpConfig == null) {
            return;
        }
        boolean kidsMode = startUpConfig.isKidsMode();
        if (relaxTab != null) {
            boolean valid = ModuleFacade.impl.getFeatureConfig().isRelaxEnabled() && !kidsMode;
            int visibilityCode = valid ? View.VISIBLE : View.GONE;
            relaxTab.setVisibility(visibilityCode);
        }
        if (homeTab != null) {
            homeTab.setVisibility(kidsMode ? View.GONE : View.VISIBLE);
        }
        if (kidsEntryView != null) {
            kidsEntryView.setVisibility(kidsMode ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reverses the size and typeface changes of selectTabView, using the values captured in
     * addTab, and reapplies the skin text color.
     */
    private void deselectTabView(TabHolder tabInfo) {
        if (tabInfo == null || tabInfo.textView == null) {
            return;
        }

        tabInfo.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unselectTextSize);

        tabInfo.textView.setTypeface(tabTypeface);
        SkinViewHelper.applyTextColor(tabInfo.textView, -1);
    }

    /**
     * A page hook can take over the change entirely. Otherwise a flag equal to the last applied
     * one returns early. For example, the first call with true applies the deep style because
     * lastVisible is null, a second call with true returns, and a later call with false switches
     * to the light style. After the base handling, the style, indicator, background and the
     * activity's player mode are updated.
     */
    @Override
    protected void updateLoginState(boolean visible) {
        if (ModuleFacade.impl.getPageHook().interceptStyleChange(this, visible)) {
            return;
        }
        // lastVisible is a Boolean, so it is unboxed for the comparison only after the null check.
        if (lastVisible != null && lastVisible == visible) {
            return;
        }
        super.updateLoginState(visible);

        if (visible) {
            applyDeepStyle();
        } else {
            applyLightStyle();
        }

        updateTabIndicator();
        loadBackground(visible);

        if (MainActivity.getActiveInstance() != null) {
            MainActivity.getActiveInstance().setPlayerMode(visible);
        }
        // Recorded only after every update has run, so an early return above keeps the previous
        // value.
        lastVisible = visible;
    }

    /**
     * Uses the background image URL for this device type and style when one exists and loads it
     * into the root view's background. Otherwise it fills the root view with the deep or the main
     * background color from the skin. The image options are built once and then reused.
     */
    private void loadBackground(boolean deepBackground) {
        View rootContainer = getRootView();
        String backgroundUrl = LyricManager.getInstance().getBackgroundUrl(DeviceUtils.getDeviceType(),
                deepBackground);
        if (!TextUtils.isEmpty(backgroundUrl)) {
            if (backgroundOptions == null) {
                backgroundOptions = ImageLoader.defaultOptions()
                        .setCornerRadius(-1)
                        .setCompressFormat(KwRequestOptions.CompressFormat.PNG)
                        .setDecodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888);
            }
            ImageLoader.with(this)
                    .load(backgroundUrl)
                    .apply(backgroundOptions)
                    .into(new ImageLoadListener<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable data, @Nullable ImageDataSource
                                <? super Drawable> dataSource) {
                            // rootContainer is captured when the load starts, so the drawable goes
                            // to that view even when the load finishes later.
                            ViewUtils.setBackground(data, rootContainer);
                        }
                    });
        } else {
            int id = deepBackground ? R.color.deep_background : R.color.main_background_color;
            int color = SkinManager.getInstance().getColor(id);
            ViewUtils.setBackgroundColor(color, rootContainer);
        }
    }

    /**
     * Re-tints only the current tab's indicator with a freshly read highlight color; the other
     * tabs are left as they are.
     */
    private void updateTabIndicator() {
        if (tabHolders == null) {
            return;
        }
        for (int i = 0; i < tabHolders.size(); i++) {
            TabHolder holder = tabHolders.get(i);
            if (i == currentTab) {
                int color = getHighlightColor();
                ModuleFacade.impl.getTabIndicator().applyIndicator(holder.textView, R.drawable.top_navi_line, color);
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Logger.info(TAG, "onFragmentPause");
    }

    /**
     * Maps the current position to its page kind through TABS and returns 0 when the position has
     * no entry. For example, currentTab 4 (TAB_MUSIC_LIB) gives tabId 3.
     */
    public int getCurrentTabType() {
        TabInfo tabInfo = TABS.get(currentTab);
        return tabInfo != null ? tabInfo.tabId : 0;
    }

    /**
     * -1 before the view is created.
     */
    public int getCurrentPosition() {
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    /**
     * Compares the pager position with the position constants. For example, position 0 is TAB_MINE
     * and yields UserCenterTab. Unmatched positions, including -1 before the view exists, use the
     * base page type.
     */
    @Override
    public String getPageType() {
        int currentPosition = getCurrentPosition();
        if (currentPosition == TAB_RECOMMEND) {
            return "HomeTab";
        } else if (currentPosition == TAB_RADIO) {
            return "RadioTab";
        } else if (currentPosition == TAB_MUSIC_LIB) {
            return "MusicLibraryTab";
        } else if (currentPosition == TAB_MINE) {
            return "UserCenterTab";//我的
        } else if (currentPosition == TAB_ZHENXUAN) {
            return "KwSelectTab";
        }
        return super.getPageType();
    }

    ////////////////////////////////////////////////////
    //生命周期方法
    ////////////////////////////////////////////////////


    @Override
    public void onClick(View v) {
        // Finds the holder whose frame id matches the clicked view and selects its position with
        // force, which also moves the pager. If no holder matches, position 0 is selected.
        int clickedViewId = v.getId();
        int lastTabHolderIndex = 0;

        for (int i = 0; i < tabHolders.size(); i++) {
            TabHolder tabHolder = tabHolders.get(i);
            if (tabHolder.viewId == clickedViewId) { //找到目标frame id
                lastTabHolderIndex = tabHolder.index;
            }
        }

        selectTab(lastTabHolderIndex, true);
    }

    /**
     * Chooses the top layout for a vertical screen (with its height dimension) or the default one,
     * and sets the content layout before the base onCreate runs. An exception from the base
     * onCreate is logged and creation continues. The image options are built next, then the three
     * listeners that live as long as the fragment are registered; onDestroy removes them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate: ");
        if (DeviceUtils.isVerticalScreen()) {
            setTopLayout(R.layout.fragment_main_top_vertical, R.dimen.root_top_vertical_height);
        } else {
            setTopLayoutId(R.layout.fragment_main_top);
        }
        setContentLayoutId(R.layout.fragment_main);
        try {
            super.onCreate(savedInstanceState);
        } catch (Throwable e) {
            Logger.error(TAG, "super onCreate e:" + e.getMessage());
        }

        pngOptions = ImageLoader.defaultOptions()
                .setDecodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888)
                .setCompressFormat(KwRequestOptions.CompressFormat.PNG);

        // Circular PNG options for the avatar; updateUserHeader adds placeholder and error images
        // when it loads with them.
        headOptions = ImageLoader.defaultOptions()
                .setDecodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888)
                .setCompressFormat(KwRequestOptions.CompressFormat.PNG)
                .circleCrop();
        EventBus.getInstance().register(EventKeys.ACTION, actionListener);

        EventBus.getInstance().register(SentinelHolder.TAB_SWITCH, tabSwitchListener);
        EventBus.getInstance().register(EventKeys.START_UP_CONFIG, startUpListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(EventKeys.ACTION, actionListener);
        EventBus.getInstance().unregister(SentinelHolder.TAB_SWITCH, tabSwitchListener);
        EventBus.getInstance().unregister(EventKeys.START_UP_CONFIG, startUpListener);
    }

    /**
     * Drops the listeners registered in onViewCreated, which update views, and clears lastVisible
     * so that the next view gets its style applied from scratch.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().unregister(EventKeys.USER_INFO, loginListener);
        EventBus.getInstance().unregister(EventKeys.VIP_INFO, vipListener);
        EventBus.getInstance().unregister(SentinelHolder.TIMER_TICK, refreshListener);
        lastVisible = null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Called when the pager reports a new page, whether from a swipe, a tab click or scrollToTab.
     * The pager already shows that page, so selectTab runs without force; pageIndex and the page
     * hook are updated afterwards.
     */
    @Override
    public void onPageSelected(int position) {
        selectTab(position, false);
        pageIndex = position;
        ModuleFacade.impl.getPageHook().onPageSelected(this, position);
    }

    /**
     * Stores the child fragments' adapter state and the current position; the position is -1 when
     * there is no pager, and onViewCreated turns that into 0.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pagerAdapter != null) {
            outState.putParcelable("ChildState", pagerAdapter.saveState());
        }
        outState.putInt("TabIndex", getCurrentPosition());
    }

    /**
     * Runs any action that arrived while stopped, then clears it so that it runs only once.
     */
    @Override
    public void onStart() {
        super.onStart();
        resumed = true;
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Restores the saved tab index and adapter state, looks up the header views (several are
     * null-checked later because a layout may lack them), and applies the current start-up config.
     * It then builds the pager and the tab holders. The tab is selected before updateLoginState,
     * so the indicator pass sees the final currentTab. The listeners that touch views are
     * registered last.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.info(TAG, "onViewCreated: ");
        int tabIndex = TAB_RECOMMEND;
        if (savedInstanceState != null) {
            savedChildState = savedInstanceState.getParcelable("ChildState");
            tabIndex = savedInstanceState.getInt("TabIndex", tabIndex);
        }
        recommendTab = view.findViewById(R.id.tv_item_recomment);
        radioTab = view.findViewById(R.id.tv_item_radio);
        zhenxuanTab = view.findViewById(R.id.tv_item_zhenxuan);
        musicLibTab = view.findViewById(R.id.tv_item_music_lib);
        mineTab = view.findViewById(R.id.tv_item_mine);
        userHeader = view.findViewById(R.id.iv_user_header);
        vipLogo = view.findViewById(R.id.iv_vip_logo);
        searchIcon = view.findViewById(R.id.tv_icon_search);
        searchText = view.findViewById(R.id.tv_search);
        relaxTab = view.findViewById(R.id.iv_top_relax);
        homeTab = view.findViewById(R.id.iv_top_home);
        logoView = view.findViewById(R.id.iv_logo);
        soundEffectView = view.findViewById(R.id.iv_sound_efftct);
        searchLayout = view.findViewById(R.id.iv_search);
        viewPager = view.findViewById(R.id.viewpager);
        kidsEntryView = view.findViewById(R.id.iv_kids_module_entry);

        StartUpConfig startUpConfig = PlayerManager.getInstance().getStartUpConfig();
        applyStartUpConfig(startUpConfig);

        // The logo options take the logo view's size as it is at this point.
        logoOptions = new KwRequestOptions();
        if (logoView != null) {
            logoOptions.setCompressFormat(KwRequestOptions.CompressFormat.PNG)
                    .setQuality(60)
                    .setSkipMemoryCache(true)
                    .centerCrop()
                    .setSize(logoView.getWidth(), logoView.getHeight())
                    .setDecodeFormat(KwRequestOptions.DecodeFormat.PREFER_ARGB_8888);
        }

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        // If the restore throws, the exception is only logged and the adapter is still attached
        // below.
        try {
            pagerAdapter.restoreState(savedChildState, getClass().getClassLoader());
        } catch (Exception e) {
            Logger.info(TAG, "restore viewpager state exception " + e.getMessage());
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        // One page is kept on each side of the current one; destroyItem additionally keeps the
        // recommend and mine pages.
        viewPager.setOffscreenPageLimit(1);

        // Iterates positions 0 to TABS.size() - 1 and adds one holder per entry, so each holder's
        // index equals its position.
        for (int i = 0; i < TABS.size(); ++i) {
            TabInfo info = TABS.get(i);
            if (info == null) {
                continue;
            }
            addTab(view, i, info);
        }
        // A restored index outside the holders falls back to 0, which is TAB_MINE, while
        // selectTab's own fallback is TAB_RECOMMEND.
        selectTab((tabIndex >= 0 && tabIndex < tabHolders.size()) ?
                tabIndex : 0, true);

        // Night mode decides the initial style: night gives the deep style, otherwise the light
        // one.
        updateLoginState(SkinManager.getInstance().isNightMode());

        EventBus.getInstance().register(EventKeys.USER_INFO, loginListener);
        EventBus.getInstance().register(EventKeys.VIP_INFO, vipListener);
        EventBus.getInstance().register(SentinelHolder.TIMER_TICK, refreshListener);
    }

    /**
     * Set lazily to the root source type name and cached in the base field.
     */
    @Override
    protected String getPageName() {
        if (pageName == null) {
            pageName = SourceType.ROOT.getTypeName();
        }
        return pageName;
    }

    /**
     * Sets currentTab, styles the chosen label as selected and all the others as unselected, and
     * with force also jumps the pager there without animation. For example, selectTab(9, true)
     * with five tabs selects position 1. The avatar is refreshed last because its visibility
     * depends on currentTab.
     */
    public void selectTab(int position, boolean force) {
        if (position < 0 || position >= tabHolders.size()) {
            position = TAB_RECOMMEND;
        }
        currentTab = position;
        for (int i = 0; i < tabHolders.size(); i++) {
            TabHolder holder = tabHolders.get(i);
            if (i == position) {
                selectTabView(holder);
            } else {
                deselectTabView(holder);
            }
        }

        if (viewPager != null && force) {
            viewPager.setCurrentItem(position, false);

        }

        updateUserHeader();
    }

    /**
     * Created lazily from the page name and cached.
     */
    @Override
    protected SourceType getSourceType() {
        if (sourceType == null) {
            sourceType = new SourceType(getPageName());
        }
        return sourceType;
    }

    /**
     * Light style: dark tab labels, the top icon color for relax and home, a light search box, the
     * light logo loaded through logoOptions, and light sound-effect and kids icons. The logo,
     * sound-effect and kids views are skipped when they are absent.
     */
    public void applyLightStyle() { //修改为浅色版本的配色文件

        //顶部tab文字的颜色
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_common_cl_black),
                recommendTab, radioTab, zhenxuanTab, musicLibTab, mineTab);

        //relaxTab
        //homeTab
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.icon_top_color),
                relaxTab, homeTab);

        //textview
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.module_search_text),
                searchIcon, searchText);
        //search框的灰常的颜色
        ViewUtils.setBackground(KwApp.getInstance().getResources().getDrawable(R.drawable
                .top_search_shape), searchLayout);

        if (logoView != null){
            ImageLoader.with(KwApp.getInstance()).load(R.drawable.top_logo)
                    .apply(logoOptions)
                    .into(logoView);
        }

        //顶部的音效
        if (soundEffectView != null){
            soundEffectView.setImageDrawable(SkinManager.getInstance()
                    .getDrawable(R.drawable.top_sound_effect));
        }

        if (kidsEntryView != null) {
            kidsEntryView.setImageResource(R.mipmap.icon_kids_module_entry);
        }
    }

    /**
     * Mirrors applyLightStyle with deep resources, but relax and home take the same white as the
     * tab labels.
     */
    public void applyDeepStyle() { //修改为深色版本的配色文件
        //顶部tab文字的颜色
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.kw_color_white),
                recommendTab, radioTab, zhenxuanTab, musicLibTab, mineTab,relaxTab, homeTab);

        //textview 搜索
        ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.module_search_text_deep),
                searchIcon, searchText);

        //search框的灰常的颜色
        ViewUtils.setBackground(KwApp.getInstance().getResources().getDrawable(R.drawable
                .top_search_deep_shape), searchLayout);

        if (logoView != null){
            ImageLoader.with(KwApp.getInstance()).load(R.drawable.top_logo_deep)
                    .apply(logoOptions)
                    .into(logoView);
        }

        //顶部的音效
        if (soundEffectView != null){
            soundEffectView.setImageResource(R.drawable.top_sound_effect_deep);
        }

        if (kidsEntryView != null) {
            kidsEntryView.setImageResource(R.mipmap.icon_kids_module_entry_deep);
        }
    }

    /**
     * Shows the avatar only when the user is logged in, the avatar feature is enabled and the mine
     * tab is not current. On that path the super-VIP badge wins over the car-VIP badge; with
     * neither, the badge is INVISIBLE, so it keeps its space. In every other case both views are
     * GONE. On TAB_MINE, for example, both are always hidden because isLogged is forced to false.
     */
    public void updateUserHeader() {
        if (userHeader == null || vipLogo == null) {
            return;
        }
        boolean isLogged = currentTab == TAB_MINE ? false : UserInfoHelper.isLoggedIn();
        UserInfo userInfo = UserInfoHelper.getUserInfo();
        if (isLogged && ModuleFacade.impl.getFeatureConfig().isUserHeaderEnabled()) {
            ViewUtils.setVisibility(View.VISIBLE, userHeader);
            ImageLoader.with(this).load(userInfo.getAvatarUrl())
                    .apply(headOptions.setPlaceholder(R.drawable.login_default_head)
                            .setError(R.drawable.login_default_head)).into(userHeader);

            if(UserInfoHelper.isBound()){
                ViewUtils.setVisibility(View.VISIBLE, vipLogo);
                ViewUtils.setImageResource(R.drawable.icon_supervip, vipLogo);
            }
            else if (UserInfoHelper.isSessionValid()) {
                ViewUtils.setVisibility(View.VISIBLE, vipLogo);
                ViewUtils.setImageResource(R.drawable.icon_carvip, vipLogo);
            } else {
                ViewUtils.setVisibility(View.INVISIBLE, vipLogo);
            }
        } else {
            ViewUtils.setVisibility(View.GONE, vipLogo);
            ViewUtils.setVisibility(View.GONE, userHeader);
        }
    }

    /**
     * Tab positions in the pager, not page kinds; TABS maps each position to its page kind in
     * TabInfo.tabId.
     */
    public static final int TAB_MINE = 0;
    public static final int TAB_RECOMMEND = 1;
    public static final int TAB_RADIO = 2;
    public static final int TAB_ZHENXUAN = 3;
    public static final int TAB_MUSIC_LIB = 4;

    /**
     * Filled once in the static block; its keys are positions 0 to 4, and its size is the pager's
     * page count.
     */
    public static final Map<Integer, TabInfo> TABS = new HashMap<>();

    // key为tab位置, TabInfo.tabId为页面类型: 0推荐 1电台 2甄选 3曲库 4我的
    static {
        TabInfo newTabInfo = null;

        newTabInfo = new TabInfo(0, R.string.text_item_name_music_recommend);
        newTabInfo.frameId = R.id.fra_item_recomment;
        newTabInfo.textViewId = R.id.tv_item_recomment;
        TABS.put(TAB_RECOMMEND, newTabInfo);

        newTabInfo = new TabInfo(1, R.string.text_item_name_radio);
        newTabInfo.frameId = R.id.fra_item_radio;
        newTabInfo.textViewId = R.id.tv_item_radio;
        TABS.put(TAB_RADIO, newTabInfo);

        newTabInfo = new TabInfo(3, R.string.text_item_name_music_lib);
        newTabInfo.frameId = R.id.fra_item_music_lib;
        newTabInfo.textViewId = R.id.tv_item_music_lib;
        TABS.put(TAB_MUSIC_LIB, newTabInfo);

        newTabInfo = new TabInfo(4, R.string.text_item_name_mine);
        newTabInfo.frameId = R.id.fra_item_mine;
        newTabInfo.textViewId = R.id.tv_item_mine;
        TABS.put(TAB_MINE, newTabInfo);

        newTabInfo = new TabInfo(2, R.string.text_item_name_zhenxuan);
        newTabInfo.frameId = R.id.fra_item_zhenxuan;
        newTabInfo.textViewId = R.id.tv_item_zhenxuan;
        TABS.put(TAB_ZHENXUAN, newTabInfo);
    }

    private Typeface tabTypeface;
    private float unselectTextSize;

    /**
     * Static description of one tab: its page kind, its title string, and the layout ids of its
     * label and its clickable frame.
     */
    public static class TabInfo {

        public final int tabId;

        public int textViewId;

        public int frameId;

        public int titleResId;

        public TabInfo(int id, int titleResId) {
            this.tabId = id;
            this.titleResId = titleResId;
        }
    }

    /**
     * Per-view state for one tab, created in addTab; index is the pager position and viewId is the
     * frame id matched in onClick.
     */
    static class TabHolder {

        public final int index;

        public final TextView textView;

        public final String label;

        public final boolean highlighted;

        public int viewId;

        public TabHolder(int index, TextView textView, String label, boolean highlighted) {
            this.index = index;
            this.textView = textView;
            this.label = label;
            this.highlighted = highlighted;
        }
    }

    /**
     * Creates one child fragment per position from TABS and keeps the recommend and mine pages
     * alive.
     */
    private class TabPagerAdapter extends ClassifyPagerAdapter {

        // 推荐和我的页面不销毁
        private final List<Integer> checkedTabs = Arrays.asList(0, 4);

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public BaseKuwoFragment createItem(int position) {
            Logger.debug(TAG, "newInstance: " + position);
            TabInfo tabInfo = TABS.get(position);
            LazyLoadFragment fragment = null;
            if (tabInfo != null) {
                switch (tabInfo.tabId) {
                    case 0: //推荐
                        fragment = new HomeRecommendFragment();
                        break;
                    case 1: //电台
                        if(ModuleFacade.impl.getFeatureConfig().isRadioMusicEnabled()) {
                            fragment = new HomeRadioMusicFragment();
                        }else {
                            fragment = new HomeRadioFragment();
                        }
                        break;
                    case 3: //曲库
                        fragment = new MusicLibFragment();
                        break;
                    case 4: //我的
                        fragment = new MineFragment();
                        break;
                    case 2: //甄选
                        fragment = new HomeZhenxuanFragment();
                        break;
                    default:
                        break;
                }
                if (fragment != null && position < getCount()) {
                    fragment.setArguments(createTabArguments(tabInfo.titleResId));
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // For page kinds 0 and 4 the base destroyItem is skipped, so those pages stay when
            // they are scrolled out of the offscreen range.
            TabInfo tabInfo = TABS.get(position);
            if (tabInfo != null && checkedTabs.contains(tabInfo.tabId)) {
                Logger.debug(TAG, "do not destroyItem " + position);
                return;
            }
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return TABS.size();
        }

    }

}

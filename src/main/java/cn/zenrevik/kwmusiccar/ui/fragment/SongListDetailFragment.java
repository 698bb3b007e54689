/*
 * Shows the detail page of one online song list: a header with cover, name and a collect toggle,
 * and a child list fragment for its songs. onCreate resolves the SongListInfo from the arguments,
 * prepares cover image options, subscribes to user events and starts the song load through a
 * fragment-scoped view model. onViewCreated binds the views, adds the child list once and asks the
 * presenter for the collect state. The presenter answers through the view callbacks, which update
 * songListInfo, isCollected and collectEnabled, the state that click handling and redraws share.
 * Layout, header blur and theming differ on vertical screens, and page-in and page-out statistics
 * share one start time.
 */
package cn.zenrevik.kwmusiccar.ui.fragment;

import logging.Logger;

import presenter.SongListDetailPresenter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import stats.StatisticsReporter;

import tracking.PageTracker;

import cn.zenrevik.base.bean.quku.SongListInfo;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.uilib.AutoSplitTextView;
import cn.zenrevik.base.uilib.IconFontTextView;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ViewUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.ContentDescUtils;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.base.ImmerseStatusBarFragment;
import cn.zenrevik.kwmusiccar.ui.bean.MusicListPreferences;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.ui.fragment.songlist.OnlineMusicListFragment;
import cn.zenrevik.kwmusiccar.ui.fragment.songlist.OnlineMusicListViewModel;
import cn.zenrevik.kwmusiccar.ui.view.DetailPageCollapsingLayout;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.statistics.SourceType;

import com.enrique.stackblur.NativeBlurProcess;
import com.google.android.material.appbar.AppBarLayout;

import app.playback.state.CollectState;

import keys.ObserverKeys;

import app.player.QukuItemListener;

import app.player.event.EmptyUserListener;

import app.skin.SkinManager;

import app.delegate.ModuleFacade;

import app.activity.ToastUtil;

import navigation.BundleUtils;

import navigation.NavManager;

import blur.FastBlurProcessor;

import listener.OffsetChangedListener;

import event.EventBus;

import event.EventKeys;

import userinfo.UserInfoHelper;

import imageloader.ImageLoader;

import imageloader.RoundCornerOptions;

import imagetarget.ImageDataSource;

import imagetarget.ImageTarget;

import contract.SongListDetailView;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SongListDetailFragment extends ImmerseStatusBarFragment<SongListDetailView, SongListDetailPresenter> implements SongListDetailView {
    private ImageView coverImage;
    private AutoSplitTextView nameText;
    private IconFontTextView backIcon;
    private KwRequestOptions requestOptions;
    private View collectView;
    /**
     * Gates the collect button while a request is in flight: false until the first collect state
     * or result arrives, so an early tap only shows a toast.
     */
    private boolean collectEnabled;
    /**
     * Last known collect state; it picks both the icon drawn by refreshCollectState and the
     * request type sent on click.
     */
    private boolean isCollected;
    private RelativeLayout rootLayout;
    /**
     * Read from the open params by parseExtraParams and passed into the child list's preferences.
     */
    private boolean autoPlay;
    private int playPosition;
    private View contentLayout;
    private TextView titleText;
    private ImageView headerBgImage;
    private AppBarLayout appBar;
    private View headerBg;
    /**
     * Starts non-null so views and statistics can read it even when no arguments arrive;
     * parseArguments may replace it.
     */
    private SongListInfo songListInfo = new SongListInfo();
    /**
     * Any login result, success or not, and any onAdError call re-request the collect state, so
     * the button follows the current account.
     */
    private EmptyUserListener listener = new EmptyUserListener() {
        @Override
        public void onLoginResult(boolean success, String message, String code) {
            super.onLoginResult(success, message, code);
            Logger.debug("SongListDetailFragment-onLogin","SongListDetailFragment-IUserInfoMgrObserver_OnLogin");
            presenter.requestCollectState(songListInfo);
        }

        @Override
        public void onAdError(boolean success, String message, int code) {
            super.onAdError(success,message,code);
            presenter.requestCollectState(songListInfo);
        }
    };

    /**
     * The layout is chosen once, at construction, from the screen orientation; later checks of
     * DeviceUtils.isVerticalScreen assume the same answer.
     */
    public SongListDetailFragment() {
        if (DeviceUtils.isVerticalScreen()) {
            setContentLayoutId(R.layout.fragment_songlist_detail_music_vertical);
        }else {
            setContentLayoutId(R.layout.fragment_songlist_detail_music);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the view model below, because the factory captures the songListInfo that
        // this step resolves.
        parseArguments(savedInstanceState);
        int cornerRadius = KwApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.songlist_cover_radius);
        // Cover requests use no placeholder, a center crop and rounded corners sized from the
        // songlist_cover_radius dimension.
        requestOptions = ImageLoader.defaultOptions().placeholder(-1).centerCrop().transform(new RoundCornerOptions(KwApp.getInstance(), cornerRadius));

        // Paired with the detach in onDestroy, so the listener lives as long as the fragment, not
        // just its view.
        EventBus.getInstance().attach(EventKeys.OBSERVER_USERINFO, listener);

        //统一在这里加载列表内容
        OnlineMusicListViewModel viewModel = new ViewModelProvider(getViewModelStore(), OnlineMusicListViewModel.Companion.createFactory(songListInfo, false)).get(OnlineMusicListViewModel.class);
        Logger.info("SongListDetailFragment", "mViewModel " + viewModel.hashCode());
        viewModel.loadSongs(false, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this detach the event bus would keep calling into a destroyed fragment and its
        // presenter.
        EventBus.getInstance().detach(EventKeys.OBSERVER_USERINFO, listener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view helper exists only outside vertical screens; onFragmentResume relies on this by
        // null-checking it.
        if (!DeviceUtils.isVerticalScreen()) {
            initViewHelper(view);
            getViewHelper().setSourceType(getSourceType());
        }
        initViews(view);

        // The first collect-state request; its answer in onCollectStateLoaded is what enables the
        // collect button.
        presenter.requestCollectState(songListInfo);
    }

    private void initViews(View view) {
        rootLayout = view.findViewById(R.id.rl);
        contentLayout = view.findViewById(R.id.ll_content);

        backIcon = view.findViewById(R.id.tv_icon_back);
        ContentDescUtils.setContentDescription(backIcon, R.string.back);
        ViewUtils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The kids zone hosts this page in its own graph, whose back is its activity's.
                if (!(getActivity() instanceof MainActivity)) {
                    getActivity().onBackPressed();
                    return;
                }
                NavManager.popBackStack();
            }
        }, backIcon);
        collectView = view.findViewById(R.id.iv_collect);
        ViewUtils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: no network shows a toast, no login opens the login dialog
                // on the active MainActivity if one exists, and only then is a request sent.
                if(!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.postToastForced(getString(R.string.network_error));
                    return;
                }
                if (!UserInfoHelper.isLoggedIn()) {
                    MainActivity activity = MainActivity.getActiveInstance();
                    if (activity != null) {
                        DialogUtils.showLoginDialog(activity);
                    }
                    return;
                }
                // collectEnabled is cleared before the request so repeat taps are refused until a
                // presenter callback sets it back. Example: with isCollected true the type is 2,
                // otherwise 1.
                if (collectEnabled) {
                    collectEnabled = false;
                    int type = isCollected ? 2 : 1;
                    presenter.changeCollectState(songListInfo, type);
                }else {
                    ToastUtil.postToastForced(getString(R.string.search_collect_status));
                }
            }
        }, collectView);
        coverImage = view.findViewById(R.id.img_head);
        nameText = view.findViewById(R.id.text_name);

        // Only the vertical layout has a collapsing app bar, title text and blurred header; in
        // other layouts these fields stay null and the code that uses them checks for that.
        if (DeviceUtils.isVerticalScreen()) {
            titleText = view.findViewById(R.id.text_title);
            DetailPageCollapsingLayout collapsingLayout = view.findViewById(R.id.toolbarLayout);
            if (collapsingLayout != null) {
                appBar = view.findViewById(R.id.appbar);
                appBar.addOnOffsetChangedListener(new AppBarOffsetListener());
                headerBg = view.findViewById(R.id.header_bg);
                headerBgImage = view.findViewById(R.id.iv_header_bg);
                // The header image background follows the night-mode flag at bind time.
                if (SkinManager.getInstance().isNightMode()) {
                    headerBgImage.setBackgroundResource(R.drawable.music_list_header_bg_deep);
                }else{
                    headerBgImage.setBackgroundResource(R.drawable.music_list_header_bg);
                }
            }
        }

        FragmentManager fm = getChildFragmentManager();
        // If the child fragment manager already holds a list fragment under this tag, as after a
        // view is recreated, no second one is added.
        Fragment f = fm.findFragmentByTag(BaseMusicListFragment.class.getSimpleName());
        if (f == null) {
            FragmentTransaction tran = fm.beginTransaction();

            OnlineMusicListFragment fragment = new OnlineMusicListFragment();
            fragment.setSourceId("PLAYLIST");
            Bundle ext = BaseKuwoFragment.createArguments(getPageName(), getSourceType());
            // The list fragment receives the same SongListInfo object under keyInfo, together with
            // the page name and source type of this page.
            ext.putSerializable("keyInfo", songListInfo);
            ext.putParcelable("KEY_ARGS", new MusicListPreferences().setShowLike(autoPlay).setSortType(playPosition).setShowTitle(true).setShowCheckbox(true));
            fragment.setArguments(ext);

            tran.replace(R.id.fragment_music, fragment, BaseMusicListFragment.class.getSimpleName()).commit();
        }

        // Draws the cover and name from whatever songListInfo holds now; onSongListInfoLoaded
        // redraws when the presenter delivers fuller data.
        updateSongListDetail();
        updateLoginState(SkinManager.getInstance().isNightMode());
    }

    /**
     * The id is URL-encoded into a content URI for the navigation manager; any exception,
     * including a null id, is printed and swallowed, so navigation just does not happen.
     */
    public static void openSongListDetail(String id) {
        try {
            Uri uri = Uri.parse("content://cn.zenrevik.kwmusiccar.ui.fragment.SongListDetailFragment/" + URLEncoder.encode(id));
            NavManager.navigateToUri(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries sources in order until an id above zero is found: the key_songlist_info value, then
     * parseParams, then the songlist value with its errors ignored, then the bare id, title and
     * img keys. On return songListInfo is never null.
     */
    private void parseArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("key_songlist_info")) {
                songListInfo = (SongListInfo) BundleUtils.getValue(args, "key_songlist_info");
            }
            // An id of zero or less counts as not resolved, so each later source may replace an
            // object that exists but carries no id.
            if (songListInfo == null || songListInfo.getId() <= 0L) {
                if (songListInfo == null) {
                    songListInfo = new SongListInfo();
                }
                parseParams(savedInstanceState, args);
            }
            if (songListInfo == null || songListInfo.getId() <= 0L) {
                try {
                    songListInfo = (SongListInfo) BundleUtils.getValue(args, "songlist");
                } catch (Exception ignored) {
                }
            }
            // The kids zone (nav_priletra.xml) hands the list's id, title and cover.
            if ((songListInfo == null || songListInfo.getId() <= 0L) && args.containsKey("id")) {
                songListInfo = new SongListInfo();
                songListInfo.setId(args.getLong("id"));
                songListInfo.setName(args.getString("title"));
                songListInfo.setImageUrl(args.getString("img"));
            }
            if (songListInfo == null) {
                songListInfo = new SongListInfo();
            }
        }
    }

    /**
     * Fades the header as the app bar collapses: with percent at 0.25 the root layout has alpha
     * 0.75 and the title 0.25, so one fades out while the other fades in.
     */
    private class AppBarOffsetListener extends OffsetChangedListener {

        @Override
        public void onCollapseChanged(int state, int verticalOffset, float percent) {
            if (rootLayout != null) {
                rootLayout.setAlpha(1 - percent);
            }
            if (titleText != null) {
                titleText.setAlpha(percent);
            }
        }
    }

    /**
     * The cover is blurred with radius 30 by the native blur; when that returns null, the Java
     * blur processor runs with the same radius.
     */
    private void blurHeaderBackground(Bitmap cover) {
        if (headerBgImage == null) {
            return;
        }
        Bitmap blur = NativeBlurProcess.blur(cover, 30);
        if (blur == null) {
            FastBlurProcessor fastBlurProcessor = new FastBlurProcessor();
            blur = fastBlurProcessor.blur(cover, 30.0F);
        }
        ViewUtils.setImageBitmap(blur, headerBgImage);
    }

    private void updateSongListDetail() {
        // Prefers the cover URL and falls back to the image URL when the cover URL is empty.
        String coverUrl = StringUtils.isEmpty(songListInfo.getCoverUrl()) ? songListInfo.getImageUrl() : songListInfo.getCoverUrl();
        ImageLoader.with(this).asBitmap().load(coverUrl).apply(requestOptions).into(new ImageTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable ImageDataSource dataSource) {
                try {
                    // The load finishes asynchronously; once the fragment has no context it is
                    // detached, so the bitmap is dropped instead of touching views. Errors in this
                    // callback are logged and not rethrown.
                    if (SongListDetailFragment.this.getContext() == null) {
                        return;
                    }
                    ViewUtils.setImageBitmap(bitmap, coverImage);
                    if (DeviceUtils.isVerticalScreen()) {
                        blurHeaderBackground(bitmap);
                    }
                } catch (Throwable e) {
                    Logger.error("SongListDetailFragment", "[updateSongListDetail] error", e);
                }
            }
        });
        // Sets the name on both the title and the name text; titleText is null outside vertical
        // layouts.
        ViewUtils.setText(songListInfo.getName(), titleText, nameText);
    }

    @Override
    protected void updateLoginState(boolean isNightMode) {
        super.updateLoginState(isNightMode);
        refreshCollectState();
        if (isNightMode) {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.deep_background), contentLayout);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), backIcon, nameText);
            if (DeviceUtils.isVerticalScreen()) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.background_color_detailpage), headerBg);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right_deep), rootLayout);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c2));
        } else {
            ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.main_background_color), contentLayout);
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), backIcon, nameText);
            if (DeviceUtils.isVerticalScreen()) {
                ViewUtils.setBackgroundColor(SkinManager.getInstance().getColor(R.color.shallow_background_color_detailpage), headerBg);
            } else {
                ViewUtils.setBackground(SkinManager.getInstance().getDrawable(R.drawable.shape_bg_top_right), rootLayout);
            }
            ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c2));
        }

        ModuleFacade.impl.getSkinService().applySkin(this, isNightMode);
    }

    /**
     * Redraws the collect button from isCollected; the view is an ImageView or an IconFontTextView
     * depending on the layout inflated, and each kind is styled its own way. Its content
     * description names the action a tap would take.
     */
    public void refreshCollectState() {
        // Called from updateLoginState and the result callbacks, which can run before initViews
        // has bound the button.
        if (collectView == null) {
            return;
        }
        if (isCollected) {
            if (collectView instanceof ImageView) {
                boolean isNightMode = SkinManager.getInstance().isNightMode();
                ((ImageView) collectView).setImageDrawable(SkinManager.getInstance().getDrawable(isNightMode?R.drawable.list_collect_deep:R.drawable.list_collect));
            } else if (collectView instanceof IconFontTextView) {
                IconFontTextView collect_btn = (IconFontTextView) collectView;
                collect_btn.setText(getResources().getString(R.string.collected));
                collect_btn.setTextColor(getResources().getColor(R.color.unfavorite));
            }
            ContentDescUtils.setContentDescription(collectView, R.string.cancel_collect);
        } else {
                if (collectView instanceof ImageView) {
                    boolean isNightMode = SkinManager.getInstance().isNightMode();
                ((ImageView) collectView).setImageDrawable(SkinManager.getInstance().getDrawable(isNightMode? R.drawable.list_uncollect_deep:R.drawable.list_uncollect));
            } else if (collectView instanceof IconFontTextView) {
                IconFontTextView collect_btn = (IconFontTextView) collectView;
                collect_btn.setText(getResources().getString(R.string.lyric_like));

                boolean isNightMode = SkinManager.getInstance().isNightMode();
                if (isNightMode) {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.deep_text_c1), collect_btn);
                } else {
                    ViewUtils.setTextColor(SkinManager.getInstance().getColor(R.color.shallow_text_c1), collect_btn);
                }
            }
            ContentDescUtils.setContentDescription(collectView, R.string.mine_collect);
        }
    }

    @Override
    protected void parseExtraParams(Bundle saveBundle, JSONObject params) {
        super.parseExtraParams(saveBundle, params);

        songListInfo.setId(params.optString("key_songlist_id"));
        if (saveBundle == null) {
            autoPlay = autoPlay ? true : params.optBoolean("key_autoS_play");
            playPosition = params.optInt("key_play_pos");
        } else {
            autoPlay = false;
        }
        presenter.loadSongListInfo(songListInfo);
    }

    @Override
    public void updatePlayCount(int count) {
    }

    @Override
    public void onSongListInfoLoaded(SongListInfo listInfo) {
        songListInfo = listInfo;
        updateSongListDetail();
    }

    @Override
    public void onCollectResult(boolean result) {
        collectEnabled = true;
        if (result) {
            isCollected = true;
            refreshCollectState();
            ToastUtil.postToastForced(getString(R.string.favorite_success_tips));
            EventBus.getInstance().post(ObserverKeys.SONGLIST_COLLECT, new EventBus.EventCallback<QukuItemListener>() {
                @Override
                public void call() {
                    ob.onQukuItemPlay(songListInfo, true);
                }
            });
        } else {
            ToastUtil.postToastForced(getString(R.string.favorite_fail_tips));
        }
    }

    @Override
    public void onUncollectResult(boolean result) {
        collectEnabled = true;
        if (result) {
            isCollected = false;
            refreshCollectState();
            ToastUtil.postToastForced(getString(R.string.unfavorite_success_tips));
            EventBus.getInstance().post(ObserverKeys.SONGLIST_COLLECT, new EventBus.EventCallback<QukuItemListener>() {
                @Override
                public void call() {
                    ob.onQukuItemPlay(songListInfo, false);
                }
            });
        } else {
            ToastUtil.postToastForced(getString(R.string.unfavorite_fail_tips));
        }
    }

    @Override
    public void onRequestFailed() {
    }

    @Override
    protected void initPresenter(Bundle savedInstanceState) {
        super.initPresenter(savedInstanceState);
        presenter.attachView(this);
    }

    @Override
    protected SongListDetailPresenter createPresenter() {
        return new SongListDetailPresenter();
    }

    @Override
    public String getPageType() {
        return getSourceType().generatePath(true).contains("->\u699c\u5355") ? "MusicListDetail" : "AlbumDetail";
    }

    @Override
    protected void reportPageIn() {
        PageTracker.trackPage(getPageType());
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sType = getSourceType();
            String mCurrentFullPreviousFragmentPatch = null;
            if (sType != null)
                mCurrentFullPreviousFragmentPatch = sType.generatePath(true);
            String listSubName = songListInfo.getTypeName();
            if (listSubName != null && !listSubName.isEmpty())
                mCurrentFullPreviousFragmentPatch += "->" + songListInfo.getTypeName() + "\u8be6\u60c5\u9875";
            else
                mCurrentFullPreviousFragmentPatch += "->\u4e13\u8f91\u8be6\u60c5\u9875";

            String subType = getPageType();
            String targetId = String.valueOf(songListInfo.getId());
            String title = songListInfo.getName();
            StatisticsReporter.sendPageLog(PageLogExt.LogType.PageIn,mCurrentFullPreviousFragmentPatch, subType,
                    targetId, SourceType.makeNoEmptyStr(title),-1, getSchemeKey());
            StatisticsReporter.setCurrentPage(mCurrentFullPreviousFragmentPatch);
        }
        // The start time is kept in startTime for reportPageOut and also handed to the reporter.
        startTime = SystemClock.elapsedRealtime();
        StatisticsReporter.setPageStartTime(startTime);//用于数据上报
    }

    @Override
    protected void reportPageOut() {
        if (!TextUtils.isEmpty(getPageName())) {
            SourceType sType = getSourceType();
            String mCurrentFullPreviousFragmentPatch = null;
            if (sType != null)
                mCurrentFullPreviousFragmentPatch = sType.generatePath(true);
            String listSubName = songListInfo.getTypeName();
            if (listSubName != null && !listSubName.isEmpty())
                mCurrentFullPreviousFragmentPatch += "->" + songListInfo.getTypeName() + "\u8be6\u60c5\u9875";
            else
                mCurrentFullPreviousFragmentPatch += "->\u4e13\u8f91\u8be6\u60c5\u9875";

            String subType = getPageType();
            String targetId = String.valueOf(songListInfo.getId());
            String title = songListInfo.getName();
            StatisticsReporter.sendPageLog(PageLogExt.LogType.PageOut,mCurrentFullPreviousFragmentPatch, subType,
                    targetId, SourceType.makeNoEmptyStr(title),(SystemClock.elapsedRealtime() - startTime), getSchemeKey());
        }
        // The current page is cleared even when no page name is set and no log was sent.
        StatisticsReporter.setCurrentPage(null);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
       // The view helper is null on vertical screens, where initViewHelper is never called.
       if (getViewHelper() != null) getViewHelper().updatePlayList();
    }

    @Override
    public void onCollectStateLoaded(CollectState collectInfo) {
        if (collectInfo == null) {
            collectEnabled = true;
            return;
        }
        if("\u672a\u6536\u85cf".equals(collectInfo.getState())) {
            isCollected = false;
        }else{
            isCollected = true;
        }
        refreshCollectState();
        collectEnabled = true;
    }
}

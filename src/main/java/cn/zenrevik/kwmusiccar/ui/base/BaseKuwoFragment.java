/*
 * Base class for the app's pages. It builds each page's view either from a subclass layout or from
 * a shared frame with optional top and content slots, and passes lifecycle steps on to the host
 * manager in ModuleFacade. The root view is cached from onCreateView until onDestroyView; three
 * event bus listeners are registered when the view is built and removed at teardown. Pause and
 * resume drive page statistics: onFragmentResume sets the start mark in reportPageIn, and
 * onFragmentPause reports the time elapsed since then in reportPageOut. Subclasses set layout ids
 * before onCreateView and override the empty hooks for key, player, free-mode and content events.
 */
package cn.zenrevik.kwmusiccar.ui.base;

import app.ui.TopBarController;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import logging.Logger;

import account.PlayerManager;

import app.music.placeholder.SentinelHolder;
import app.player.RecordListener;
import app.player.VolumeListener;
import app.delegate.ModuleFacade;

import stats.StatisticsReporter;

import tracking.PageTracker;

import cn.zenrevik.base.log.sevicelevel.bean.PageLog;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.commercialization.FreeModeType;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayController;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.statistics.SourceType;

import permission.PermissionHelper;
import freemode.FreeModeListener;

import event.EventBus;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import x.XorCipher;

public abstract class BaseKuwoFragment extends Fragment {


    private static final String TAG = BaseKuwoFragment.class.getSimpleName();

    /**
     * Bundle and JSON keys: createArguments writes KEY_PAGE_NAME and KEY_PAGE_PATH, and
     * parseParams reads KEY_SCHEME_URL, KEY_SCHEME_PATH and KEY_PAGE_NAME from the JSON held in
     * the params argument.
     */
    public static final String KEY_PAGE_NAME = "keyPageName";
    public static final String KEY_PAGE_PATH = "keyPagePath";
    public static final String KEY_SCHEME_URL = "keySchemeUrl";
    public static final String KEY_SCHEME_PATH = "keySchemePath";
    private static final String KEY_PARAMS = "params";
    /**
     * Key under which the page-load reporter is parcelled in onSaveInstanceState and read back by
     * getPageLoadReporter and onViewStateRestored.
     */
    private static final String KEY_SEND_LOAD_REPORT = "isSendPageLoadStart";

    /**
     * Static, so all instances share one dialog slot: onBindPrompt replaces it, and onDestroy of
     * any page dismisses whatever it holds.
     */
    private static Dialog loadingDialog;
    /**
     * Filled lazily by getPageName or set by parseParams; schemeUrl and schemePath are set only by
     * parseParams.
     */
    protected String pageName = null;
    protected String schemeUrl = null;
    private String schemePath = null;

    /**
     * A positive layoutId means the subclass supplies the whole view; otherwise contentLayoutId
     * fills the content slot of the base layout.
     */
    private int layoutId, contentLayoutId;
    private ViewGroup container;
    /**
     * Cached view that onCreateView returns until onDestroyView sets it to null.
     */
    private View rootView;

    protected int pageIndex = 0;
    protected SourceType sourceType;
    /**
     * Created in each onCreateView and released in onDestroyView, so the listeners check it for
     * null because they can fire while no view exists.
     */
    private TopBarController pageTracker;
    private int topLayoutId, topLayoutHeightId;
    private ViewGroup topLayout;
    private PlayController viewHelper;
    /**
     * Held from addPlayerStateChangeListener until onDestroyView; onResume registers it with
     * PlayerStateManager and onPause removes it.
     */
    private PlayerStateManager.PlayerStateListener playerStateListener;

    /**
     * Stays null until getPageLoadReporter or onViewStateRestored supplies one; the page-load
     * methods do nothing while it is null.
     */
    private PageLoadReporter pageLoadReporter;
    private String fragmentTag;
    /**
     * Elapsed-realtime mark set in reportPageIn and subtracted in reportPageOut to give the time
     * spent on the page.
     */
    protected long startTime;


    /**
     * 刷新自由模式设置
     */
    private FreeModeListener freeModeListener = new FreeModeListener() {
        @Override
        public void onBindPrompt() {
            // Any earlier dialog is dismissed first, so the shared static slot holds only the new
            // bind dialog.
            DialogUtils.dismissDialog(loadingDialog);
            loadingDialog = DialogUtils.showLoginBindDialog(1);
        }

        @Override
        public void onFreeModeUpdate(FreeModeType type, long reportTraffic) {
            // The top bar gets the state only while a view exists, but the onFreeModeChanged hook
            // always receives it.
            if (pageTracker != null) {
                pageTracker.updateFreeModeState(type, reportTraffic);
            }
            onFreeModeChanged(type, reportTraffic);
        }
    };

    private RecordListener loginStateListener = new RecordListener() {
        @Override
        public void onRecordToggled(boolean isRecording) {
            // The flag passed on is true when the page overrides isLoginRequired to return true or
            // when recording has just turned on; otherwise it is false.
            BaseKuwoFragment.this.updateLoginState(isLoginRequired() || isRecording);
        }

        @Override
        public void onRecordFinished() {

        }
    };

    private VolumeListener playListener = new VolumeListener() {
        @Override
        public void onVolumeLevel(int playState) {
            // Events that arrive while the page is paused or hidden are dropped, not queued.
            if (isResumed() && isVisible()) {
                BaseKuwoFragment.this.onPlayerEvent(playState);
            }

        }
    };

    /**
     * Builds the arguments that getPageName and getSourceType later read back lazily.
     */
    public static Bundle createArguments(final String pageName, final SourceType pagePath) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PAGE_NAME, pageName);
        bundle.putSerializable(KEY_PAGE_PATH, pagePath);
        return bundle;
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onPlayerEvent(int position) {

    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    /**
     * Falls back to an empty string, so the lifecycle log lines never print null.
     */
    public String getFragmentTag() {
        if (fragmentTag != null) {
            return fragmentTag;
        }
        return "";
    }

    public int getCurPageSongCount() {
        Logger.info(TAG, " getCurPageSongCount ");
        return 0;
    }

    public void scrollNextPage(boolean isNext) {
        Logger.info(TAG, " scrollNextPage isNext:" + isNext);
    }

    /**
     * True while the fragment has a context, from attach to detach.
     */
    public boolean isAttached() {
        return getContext() != null;
    }

    public boolean isImmersive() {
        return false;
    }

    public boolean isCustomActionBar() {
        return false;
    }

    public boolean shouldCacheView() {
        return false;
    }

    protected String getSimpleClassName() {
        return getClass().getSimpleName();
    }

    /**
     * The argument is read only while the field is still null. parseParams can set it to an empty
     * string, which then stays and blocks this fallback.
     */
    protected String getPageName() {
        if (pageName == null && getArguments() != null) {
            pageName = getArguments().getString(KEY_PAGE_NAME);
        }
        return pageName;
    }

    public String getPageType() {
        return "Unknown";
    }

    /**
     * Returns null when no scheme URL was parsed; otherwise returns URLSCHEME_ followed by the
     * XorCipher encoding of the URL's UTF-8 bytes.
     */
    protected String getSchemeKey() {
        return !TextUtils.isEmpty(schemeUrl) ? "URLSCHEME" + "_" + XorCipher.encode(schemeUrl.getBytes(StandardCharsets.UTF_8)) : null;
    }

    protected void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Order of precedence: the parsed scheme path plus this page name, then a path built from the
     * scheme page name, then the KEY_PAGE_PATH argument, then a ROOT path. Only the last two are
     * cached in sourceType; the first two build a new object on each call.
     */
    protected SourceType getSourceType() {
        if (!TextUtils.isEmpty(schemePath)) {
            return new SourceType(schemePath).appendChild(getPageName());
        }
        if (!TextUtils.isEmpty(schemeUrl)) {
            // Passes the pageName field directly rather than getPageName, so it uses the value
            // parseParams stored.
            return SourceType.getSchemePath(pageName);
        }
        if (sourceType == null && getArguments() != null) {
            sourceType = (SourceType) getArguments().get(KEY_PAGE_PATH);
        }
        if (sourceType == null) {
            sourceType = new SourceType(SourceType.ROOT);
        }
        return sourceType;
    }

    /**
     * Prefers the existing instance, then one saved in the state bundle, and creates a fresh
     * reporter only when neither exists, so repeated calls return the same object.
     */
    public PageLoadReporter getPageLoadReporter(final Bundle savedInstanceState) {
        if (pageLoadReporter == null && savedInstanceState != null) {
            pageLoadReporter = savedInstanceState.getParcelable(KEY_SEND_LOAD_REPORT);
        }
        if (pageLoadReporter == null) {
            pageLoadReporter = new PageLoadReporter();
        }
        return pageLoadReporter;
    }

    /**
     * Returns false when the arguments are missing, when the params string is missing or empty, or
     * when parsing throws. optString yields an empty string for absent keys, so a successful parse
     * overwrites all three fields. If parseExtraParams throws, the fields stay set but the result
     * is false.
     */
    protected boolean parseParams(final Bundle savedInstanceState, final Bundle arguments) {
        if (arguments == null) {
            return false;
        }
        final String params = arguments.getString(KEY_PARAMS);
        if (TextUtils.isEmpty(params)) {
            return false;
        }
        try {
            final JSONObject json = new JSONObject(params);
            this.schemeUrl = json.optString(KEY_SCHEME_URL);
            this.schemePath = json.optString(KEY_SCHEME_PATH);
            this.pageName = json.optString(KEY_PAGE_NAME);
            parseExtraParams(savedInstanceState, json);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected void parseExtraParams(Bundle savedInstanceState, JSONObject json) {

    }

    /**
     * 设置内容部分布局id
     *
     * @param contentLayoutId 布局id
     */
    protected void setContentLayoutId(int contentLayoutId) {
        this.contentLayoutId = contentLayoutId;
    }

    @Nullable
    protected ViewGroup getContainer() {
        return container;
    }

    /**
     * 设置顶部布局，如果不调用这个方法不显示顶部布局
     *
     * @param topLayoutId 顶部布局id
     */
    protected void setTopLayoutId(int topLayoutId) {
        this.topLayoutId = topLayoutId;
    }

    /**
     * 设置顶部布局
     *
     * @param topLayoutId       布局id
     * @param topLayoutHeightId 布局高度Id
     */
    protected void setTopLayout(int topLayoutId, int topLayoutHeightId) {
        this.topLayoutId = topLayoutId;
        this.topLayoutHeightId = topLayoutHeightId;
    }

    public PlayController getViewHelper() {
        return viewHelper;
    }

    protected void onRecyclerViewCreated(final RecyclerView recyclerView) {

    }

    /**
     * Each init replaces any earlier helper; onDestroyView, onFragmentPause and onFragmentResume
     * act on whichever helper was set last.
     */
    protected void initViewHelper(View viewRoot) {
        viewHelper = new PlayController(viewRoot);
    }

    protected void initViewHelperWithMode(View viewRoot, boolean showControlButton, int fromMode) {
        viewHelper = new PlayController(viewRoot, showControlButton, fromMode);
    }

    protected boolean isLoginRequired() {
        return false;
    }

    protected boolean shouldShowNavBar() {
        return true;
    }

    /**
     * onResume uses this to hide the bottom bar.
     */
    protected boolean isFreeMode() {
        return PlayerManager.getInstance().isFreeMode();
    }

    /**
     * 当前 Fragment 是否需要全屏布局
     *
     * @return {@code true} - 需要 ,{@code false} - 不需要
     */
    protected boolean needsFullLayout() {
        return false;
    }

    /*****************
     * page exposure *
     ******************/
    protected void reportPageIn() {
        // Page-type tracking runs for every page, but the statistics page-in and current path need
        // a non-empty page name.
        PageTracker.track(getPageType());
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            SourceType type = getSourceType();
            String path = null;
            if (type != null) {
                path = type.generatePath(true);
            }
            StatisticsReporter.pageIn(PageLog.LogType.PageIn, pageName, path, getSchemeKey());
            StatisticsReporter.setCurrentPath(path);
        }
        // Set even when nothing was reported, so reportPageOut always has a start mark;
        // elapsedRealtime is not affected by wall-clock changes.
        startTime = SystemClock.elapsedRealtime();
        StatisticsReporter.setStartTime(startTime);
    }

    protected void reportPageOut() {
        String pageName = getPageName();
        if (!TextUtils.isEmpty(pageName)) {
            SourceType type = getSourceType();
            String path = null;
            if (type != null) {
                path = type.generatePath(true);
            }
            // Duration is elapsedRealtime minus startTime: a page resumed at 120000 ms and paused
            // at 135500 ms reports 15500 ms, together with the current wall-clock time.
            StatisticsReporter.pageOut(PageLog.LogType.PageOut, pageName, path,
                    System.currentTimeMillis(), SystemClock.elapsedRealtime() - startTime, getSchemeKey());
        }
        // Cleared unconditionally, so a page without a name still drops the path set by the
        // previous page.
        StatisticsReporter.setCurrentPath(null);
    }

    protected void reportCarPlayPage() {
        // Maps the page type to a code for KwCarPlay. Several types share a code, and any type not
        // listed, including the default Unknown, reports nothing.
        String type = getPageType();
        switch (type) {
            case "HomeTab":
                KwCarPlay.reportPageCode(1001);
                break;
            case "RadioTab":
                KwCarPlay.reportPageCode(1002);
                break;
            case "KwSelectTab":
                KwCarPlay.reportPageCode(1003);
                break;
            case "MusicLibraryTab":
                KwCarPlay.reportPageCode(1004);
                break;
            case "UserCenterTab":
                KwCarPlay.reportPageCode(1005);
                break;
            case "Search":
            case "SearchResultAlbum":
            case "SearchResultAuthor":
            case "SearchResultBook":
            case "SearchResultList":
            case "SearchResultMV":
                KwCarPlay.reportPageCode(1006);
                break;
            case "MusicList":
            case "PlayRecord":
            case "UserFavorite":
            case "DailyRecom":
            case "MusicListDetail":
            case "AnyMusicList":
            case "SearchResultMusic":
            case "AlbumDetail":
                KwCarPlay.reportPageCode(601);
                break;
            case "MusicPlaying":
                KwCarPlay.reportPageCode(1008);
                break;
            case "LocalMusic":
                KwCarPlay.reportPageCode(1009);
                break;
            case "IxrovikAlbumDetail":
                KwCarPlay.reportPageCode(1010);
                break;
            case "IxrovikClassify":
                KwCarPlay.reportPageCode(1011);
                break;
            case "VinylMusic":
                KwCarPlay.reportPageCode(1012);
                break;
            case "MusicListHomeTab":
                KwCarPlay.reportPageCode(1013);
                break;
            case "LocalArtistTab":
                KwCarPlay.reportPageCode(1014);
                break;
            case "LocalSRCTab":
                KwCarPlay.reportPageCode(1015);
                break;
            case "Any":
            case "HiresAudio":
            case "VipSongList":
                KwCarPlay.reportPageCode(-1);
                break;
            default:
                break;
        }
    }

    protected void finishPageLoadDefault(String pageName) {
        // Passes -1 as the duration for callers that have no measurement of their own.
        finishPageLoad(pageName, -1);
    }

    protected void finishPageLoad(String pageName, long duration) {
        // This method and the two below do nothing until a reporter has been obtained through
        // getPageLoadReporter or restored from saved state.
        if (pageLoadReporter == null) {
            return;
        }
        pageLoadReporter.reportPage(pageName, duration);
    }


    protected void startPageLoad(String pageName) {
        if (pageLoadReporter == null) {
            return;
        }
        pageLoadReporter.endStage(pageName);
    }

    protected void endPageLoad() {
        if (pageLoadReporter == null) {
            return;
        }
        pageLoadReporter.restart();
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each activity result also goes to PermissionHelper, after the framework's default
        // handling.
        PermissionHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host manager is told about creation before the code a subclass runs after its
        // super.onCreate call.
        ModuleFacade.impl.getHostManager().createFragment(BaseKuwoFragment.this, savedInstanceState);
        Logger.info(getSimpleClassName(), "onCreate");
    }

    public void onUserVisibilityChanged(boolean visible) {

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // The container is updated even when the cached view is returned.
        this.container = container;
        // A cached view is returned as it is, which skips inflation, the top bar and listener
        // registration; these run again only after onDestroyView clears rootView.
        if (rootView != null) {
            return rootView;
        }
        Logger.info(getSimpleClassName(), " onCreateView className:" + getClass().getSimpleName());
        View viewRoot = null;
        // weakTag stays -1 on the subclass-layout path and becomes the top slot id only when a top
        // layout is set.
        int weakTag = -1;
        if (layoutId > 0) {
            // With a subclass layout the whole view comes from layoutId, and the top and content
            // slots below are not used.
            viewRoot = ModuleFacade.impl.getHostManager().createFragmentView(BaseKuwoFragment.this, inflater, layoutId, true, weakTag);
        } else {
            // 使用基础布局填充
            int idLayout = R.layout.fragment_base_kuwo;
            weakTag = topLayoutId > 0 ? R.id.layout_top : -1;
            viewRoot = ModuleFacade.impl.getHostManager().createFragmentView(BaseKuwoFragment.this, inflater, idLayout, false, weakTag);
            topLayout = viewRoot.findViewById(R.id.layout_top);
            final ViewGroup content = viewRoot.findViewById(R.id.layout_content);
            // topLayoutHeightId sets the slot height from a dimension resource, whether or not a
            // top view is inflated.
            if (topLayoutHeightId > 0) {
                final ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelOffset(topLayoutHeightId);
                topLayout.setLayoutParams(layoutParams);
            }
            // Without a top layout the slot is hidden and the root stops fitting system windows.
            if (topLayout != null && topLayoutId > 0) {
                // Inflating with a null parent means the inflated root's layout_ attributes are
                // not applied; the slot's own parameters govern its size.
                final View topView = inflater.inflate(topLayoutId, null);
                if (topView != null) {
                    topLayout.removeAllViews();
                    topLayout.addView(topView);
                }
            } else {
                topLayout.setVisibility(View.GONE);
                viewRoot.setFitsSystemWindows(false);
            }
            if (content != null && contentLayoutId > 0) {
                final View contentView = inflater.inflate(contentLayoutId, null);
                if (contentView != null) {
                    content.removeAllViews();
                    content.addView(contentView);
                }
            }
        }

        // Built after inflation on both paths. The source type is resolved at this point, so
        // scheme values are included only if parseParams has already run.
        pageTracker = new TopBarController(viewRoot, getSourceType(), getClass().getSimpleName());

        rootView = viewRoot;

        // The subclass hook runs after rootView is cached, so getRootView already returns the new
        // view inside it.
        onContentViewCreated(inflater, viewRoot, savedInstanceState);

        /*
         * 注册事件监听
         */
        EventBus.getInstance().register(SentinelHolder.RECORD_OBSERVER, loginStateListener);
        // These registrations pair with the unregister calls in onDestroyView, so the listeners
        // stay registered for as long as the view exists.
        EventBus.getInstance().register(SentinelHolder.FREE_MODE_OBSERVER, freeModeListener);
        EventBus.getInstance().register(SentinelHolder.VOLUME_OBSERVER, playListener);
        return viewRoot;
    }

    protected void onContentViewCreated(final LayoutInflater inflater,
                                        final View viewRoot,
                                        final Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {
        // Dismisses the shared static dialog, including one shown through another page's
        // onBindPrompt.
        PermissionHelper.unregister(this);
        DialogUtils.dismissDialog(loadingDialog);
        Logger.info(TAG, getClass().getSimpleName() + "@" + getFragmentTag() + " onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Teardown order: top bar, cached view, event listeners, view helper, then the host
        // manager, all before the framework's own teardown.
        if (pageTracker != null) {
            pageTracker.cancelCountDown();
            pageTracker.release();
        }
        pageTracker = null;
        if (rootView != null) {
            rootView.clearAnimation();
            rootView.clearFocus();

            if (rootView instanceof ViewGroup) {
                ((ViewGroup) rootView).removeAllViews();
            }
        }
        rootView = null;
        // The player state listener is dropped along with the view, so a subclass must call
        // addPlayerStateChangeListener again on the next view for onResume to register it.
        playerStateListener = null;
        EventBus.getInstance().unregister(SentinelHolder.RECORD_OBSERVER, loginStateListener);
        EventBus.getInstance().unregister(SentinelHolder.FREE_MODE_OBSERVER, freeModeListener);
        EventBus.getInstance().unregister(SentinelHolder.VOLUME_OBSERVER, playListener);
        final PlayController viewHelper = getViewHelper();
        if (viewHelper != null) {
            viewHelper.onDestroy();
        }
        ModuleFacade.impl.getHostManager().destroyFragmentView(BaseKuwoFragment.this);
        super.onDestroyView();
        Logger.info(TAG, getClass().getSimpleName() + ":onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The host detach comes first, then onFragmentPause, then the player listener is removed.
        ModuleFacade.impl.getHostManager().detachFragment(BaseKuwoFragment.this);
        Logger.verbose(TAG, getClass().getSimpleName() + "-onPause()");
        onFragmentPause();
        PlayerStateManager.getInstance().removePlayerStateListener(playerStateListener);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host attach and the page-in reporting in onFragmentResume run before the player
        // listener is added back.
        ModuleFacade.impl.getHostManager().attachFragment(BaseKuwoFragment.this);
        Logger.verbose(TAG, getClass().getSimpleName() + "-onResume()");
        onFragmentResume();
        if (playerStateListener != null) {
            PlayerStateManager.getInstance().addPlayerStateListener(playerStateListener);
            // The current state and cover are pushed at once, so the listener catches up on
            // changes it missed while paused.
            playerStateListener.onStateChanged(PlayerStateManager.getInstance().getPlayerState());
            playerStateListener.onCoverChanged();
        }
        // The bottom bar is shown when shouldShowNavBar is true and hidden in free mode; this step
        // is skipped when no MainActivity is active.
        final MainActivity mainActivity = MainActivity.getActiveInstance();
        if (mainActivity != null) {
            mainActivity.setBottomBarVisible(shouldShowNavBar());
            mainActivity.setBottomBarHidden(isFreeMode());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        View view = getView();
        // View state is saved by hand under mStateArray and read back in onViewStateRestored.
        SparseArray<Parcelable> mViewStateArray = new SparseArray<>();
        if (view != null) {
            view.saveHierarchyState(mViewStateArray);
        }
        outState.putSparseParcelableArray("mStateArray", mViewStateArray);

        // Saved only when a reporter exists; a page without one restores null.
        if (pageLoadReporter != null) {
            outState.putParcelable(KEY_SEND_LOAD_REPORT, pageLoadReporter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ModuleFacade.impl.getHostManager().startFragment(BaseKuwoFragment.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ModuleFacade.impl.getHostManager().stopFragment(BaseKuwoFragment.this);
        Logger.info(TAG, getClass().getSimpleName() + "@" + getFragmentTag() + " onStop");
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.info(getSimpleClassName(), " onViewCreated className:" + getClass().getSimpleName());
        // On phones root_view is made to fit system windows; on pads the layout keeps its own
        // setting.
        if (!DeviceUtils.isPad()) {
            final View rootView = view.findViewById(R.id.root_view);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
            }
        }

        ModuleFacade.impl.getHostManager().bindFragmentView(BaseKuwoFragment.this, view);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // 恢复 控件状态
        View view = getView();
        if (savedInstanceState != null) {
            SparseArray<Parcelable> mViewStateArray = savedInstanceState.getSparseParcelableArray("mStateArray");
            if (view != null && mViewStateArray != null) {
                try {
                    // A restore failure is logged and ignored, so the page still opens.
                    view.restoreHierarchyState(mViewStateArray);
                } catch (final Throwable e) {
                    Logger.debug(TAG, "restoreHierarchyState error:" + e.getMessage());
                }
            }
            // Replaces the current reporter with the saved one, which is null when none was saved.
            pageLoadReporter = savedInstanceState.getParcelable(KEY_SEND_LOAD_REPORT);
        }
    }

    /**
     * Applies the flag to the top bar theme when a view exists, and always notifies ModuleFacade.
     */
    protected void updateLoginState(final boolean isLogin) {
        if (pageTracker != null) {
            pageTracker.applyTheme(isLogin);
        }
        ModuleFacade.impl.notifyLoginState(this, isLogin);
    }

    protected void onFreeModeChanged(final FreeModeType type, final long reportTraffic) {

    }

    public final View getRootView() {
        return rootView;
    }

    public void onFragmentPause() {
        // Called from onPause; reportPageOut measures from the startTime set by the matching
        // onFragmentResume.
        reportPageOut();
        Logger.debug(TAG, getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentPause");
        if (getView() != null) {
            getView().requestFocus();
        }
        final PlayController viewHelper = getViewHelper();
        if (viewHelper != null) {
            viewHelper.onPause();
        }
        if (pageTracker != null) {
            pageTracker.pauseCountDown();
        }
        ModuleFacade.impl.getHostManager().pauseFragment(BaseKuwoFragment.this);
    }

    public void onFragmentResume() {
        final PlayController viewHelper = getViewHelper();
        if (viewHelper != null) {
            // Passes the three overridable flags, so the helper follows this page's action bar,
            // view caching and immersive choices.
            viewHelper.onResume(isCustomActionBar(), shouldCacheView(), isImmersive());
        }
        if (pageTracker != null) {
            pageTracker.reportKidsExposure();
        }
        // reportPageIn resets startTime, so it runs on every resume and the next pause measures
        // only this visit.
        reportPageIn();
        Logger.debug(TAG, getClass().getSimpleName() + "@" + getFragmentTag() + " onFragmentResume");
        reportCarPlayPage();
        ModuleFacade.impl.getHostManager().activateFragment(BaseKuwoFragment.this);
    }

    protected void addPlayerStateChangeListener(PlayerStateManager.PlayerStateListener listener) {
        Logger.verbose(TAG, getClass().getSimpleName() + "@" + getPageName() + " addPlayerStateChangeListener");
        // Only stores the listener; registration happens at the next onResume.
        playerStateListener = listener;
    }
}

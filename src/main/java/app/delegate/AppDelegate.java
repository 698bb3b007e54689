/*
 * Declares a set of nested hook interfaces whose default bodies keep the plain behaviour, and an
 * outer interface whose default getters hand out shared or newly built instances of them. A caller
 * asks the outer interface for a hook and calls it at a fixed point in its own flow. A null or
 * false result from a replacing hook means the caller goes on with its own view, dialog,
 * decoration or holder. Many differently named getters return one shared constant, so overriding
 * one getter changes only that getter's callers. A few defaults read global state: the application
 * context holder, the preference store, the player manager and the media session callback holder.
 */
package app.delegate;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import action.ActionUtils;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import account.PlayerManager;
import app.audiofocus.AudioFocusHandler;
import app.fm.MainDelegate;
import app.playback.MediaSessionCallback;
import cn.zenrevik.autosdk.AutoSdkAidl;
import cn.zenrevik.autosdk.AutoSdkAidlImpl;
import cn.zenrevik.base.imageloader.glide.KwRequestOptions;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.changtingkit.KwPrineDorApp;
import cn.zenrevik.kwmusiccar.ui.MainActivity;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.VerticalPlayController;
import imageloader.RoundCornerOptions;
import imageoptions.ImageTransformation;
import pref.AppContextHolder;
import prefs.PreferenceStore;

/**
 * The hooks through which a car maker's build changes the app (ModuleFacade.impl). Every member
 * has the behaviour of the plain build, so with no provider registered the app runs as it is:
 * hooks that may hand back a replacement return null or false, and the callers then use their own
 * views, dialogs and decorations.
 */
public interface AppDelegate {

    /** Activity lifecycle hooks (theme provider, activity tracker). */
    interface ActivityHook {
        /**
         * Every ActivityHook default is empty, so a provider overrides only the callbacks it
         * needs. The order in which they fire is set by the activity that calls them, not by this
         * interface.
         */
        default void onPreCreate(Activity activity, Bundle savedInstanceState) {
        }

        default void onCreated(Activity activity, Bundle savedInstanceState) {
        }

        default void beforeCreate(Activity activity, Bundle savedInstanceState) {
        }

        default void afterSuperCreate(Activity activity, Bundle savedInstanceState) {
        }

        default void afterCreate(Activity activity, Bundle savedInstanceState) {
        }

        default void onCreateFinished(Activity activity, Bundle savedInstanceState) {
        }

        default void onSetupWindow(Activity activity, Bundle savedInstanceState) {
        }

        default void applyTheme(Activity activity) {
        }

        default void onActiveChanged(Activity activity, boolean active) {
        }

        default void onNewIntent(Activity activity, Intent intent) {
        }

        default void onWindowAttributesChanged(Activity activity, WindowManager.LayoutParams params) {
        }

        default void onConfigurationChanged(Activity activity, Configuration configuration) {
        }

        default void onMultiWindowModeChanged(Activity activity, boolean inMultiWindowMode, Configuration configuration) {
        }

        default void onAttachedToWindow(Activity activity) {
        }

        default void onSkinChanged(Activity activity, boolean dark) {
        }

        default void onSpeedLock(Activity activity) {
        }

        default void onStart(Activity activity) {
        }

        default void onStop(Activity activity) {
        }

        default void onFinish(Activity activity) {
        }

        default void onDestroy(Activity activity) {
        }

        default void onActivityStarted(Activity activity) {
        }

        default void onActivityStopped(Activity activity) {
        }

        default void onActivityDestroyed(Activity activity) {
        }
    }

    /** Builds the views of the app's fragments and hears their lifecycle. */
    interface FragmentHost {
        /**
         * All FragmentHost defaults are empty except createFragmentView, so the plain build only
         * inflates views here.
         */
        default void createFragment(Fragment fragment, Bundle savedInstanceState) {
        }

        /**
         * Inflates the page's layout with no parent, like the top and content layouts of
         * BaseKuwoFragment; weakTag names the view that holds a top bar, -1 for none.
         */
        default View createFragmentView(Fragment fragment, LayoutInflater inflater, int layoutId, boolean fullLayout, int weakTag) {
            // A null root means the inflated view is not attached to any parent and gets no layout
            // params from one, so the caller must add it to its container itself. fullLayout and
            // weakTag are ignored by this default.
            return inflater.inflate(layoutId, null);
        }

        default void bindFragmentView(Fragment fragment, View view) {
        }

        default void startFragment(Fragment fragment) {
        }

        default void attachFragment(Fragment fragment) {
        }

        default void activateFragment(Fragment fragment) {
        }

        default void pauseFragment(Fragment fragment) {
        }

        default void detachFragment(Fragment fragment) {
        }

        default void stopFragment(Fragment fragment) {
        }

        default void destroyFragmentView(Fragment fragment) {
        }
    }

    /** Skin, theme, login and tab hooks of the pages; a true result means the hook handled it. */
    interface PageHook {
        /**
         * Every PageHook default is empty; the two boolean hooks return false, so the caller
         * carries on with its own skin and style handling.
         */
        default void applySkin(Fragment page, boolean dark) {
        }

        /**
         * False tells the page that no hook took the skin change, so it applies the change itself.
         */
        default boolean onSkinChanged(Fragment page, boolean dark) {
            return false;
        }

        default void notifySkinChanged(Fragment page, boolean dark) {
        }

        default void apply(Fragment page, boolean dark) {
        }

        default void applyNightMode(Fragment page, boolean night) {
        }

        default void applyTheme(Fragment page, boolean dark) {
        }

        default void applyDarkMode(Fragment page, boolean dark) {
        }

        default void updateSkin(Fragment page, boolean dark) {
        }

        default void onSkinModeChanged(Fragment page, boolean dark) {
        }

        default void onNightModeChanged(Fragment page, boolean night) {
        }

        default void setCollectState(Fragment page, boolean night) {
        }

        default void notifyLoginState(Fragment page, boolean login) {
        }

        default void onLoginStateChanged(Fragment page, boolean login) {
        }

        default void registerSuperSoundListener(Fragment page, boolean visible) {
        }

        default void configure(Fragment page, Object tabBuilder) {
        }

        default void configureTab(Fragment page, Object tabBuilder) {
        }

        default void appendItems(Fragment page, List<?> items) {
        }

        default void onItemRefreshed(Fragment page, RecyclerView recyclerView, int position) {
        }

        /**
         * False lets the style change go through; a provider returns true to stop it.
         */
        default boolean interceptStyleChange(Fragment page, boolean visible) {
            return false;
        }

        default void onPageSelected(Fragment page, int position) {
        }
    }

    /** Replaces list items: a null holder or a false bind lets the adapter do its own. */
    interface ViewHolderHook {
        /**
         * Null makes the adapter create its own holder. The caller's assignment fixes VH, so a
         * provider that returns a holder of another class fails at that assignment with a
         * ClassCastException.
         */
        default <VH extends RecyclerView.ViewHolder> VH createViewHolder(RecyclerView.Adapter<?> adapter, ViewGroup parent, int viewType) {
            return null;
        }

        /**
         * False makes the adapter bind the holder itself; true means the hook already bound it.
         */
        default boolean bindViewHolder(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, int position) {
            return false;
        }

        default boolean dispatchBind(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    }

    /** List decorations and layouts; null lets the page use its own. */
    interface ListHook {
        /**
         * The four decoration getters are separate hooks that all return null by default. A
         * provider must override the one its caller actually uses; overriding create does not
         * change createDecoration.
         */
        default RecyclerView.ItemDecoration create(int type, boolean vertical) {
            return null;
        }

        default RecyclerView.ItemDecoration createDecoration(int type, boolean vertical) {
            return null;
        }

        default RecyclerView.ItemDecoration createItemDecoration(int type, boolean vertical) {
            return null;
        }

        default RecyclerView.ItemDecoration getItemDecoration(int type, boolean vertical) {
            return null;
        }

        /**
         * Null keeps the page's own layout manager.
         */
        default RecyclerView.LayoutManager createLayoutManager(Context context, int type) {
            return null;
        }

        default void setupRecyclerView(RecyclerView recyclerView) {
        }

        default void attach(RecyclerView recyclerView) {
        }

        default void attachRecyclerView(RecyclerView recyclerView) {
        }

        default void bind(RecyclerView recyclerView) {
        }

        /** Items a home tab shows, as TabEntity does by default. */
        default int getItemCount() {
            // A fixed count that does not depend on the screen's orientation, unlike the Features
            // column counts.
            return 4;
        }

        default void showSpaceLimitDialog(Activity activity) {
        }

        default ImageTransformation roundedCorners(int radius) {
            // Builds a new RoundCornerOptions on each call with the radius passed through
            // unchanged, the same result as ImageHook.roundCorners.
            return new RoundCornerOptions(radius);
        }
    }

    /** How list pictures are drawn: rounded corners of the given radius, the page's own options. */
    interface ImageHook {
        /**
         * roundCorners and withRadius both build a new RoundCornerOptions from the radius, so in
         * the plain build they give the same picture.
         */
        default ImageTransformation roundCorners(int radius) {
            return new RoundCornerOptions(radius);
        }

        default ImageTransformation withRadius(int radius) {
            return new RoundCornerOptions(radius);
        }

        /**
         * Null lets the caller keep its own request options.
         */
        default KwRequestOptions getRequestOptions(Context context, int type) {
            return null;
        }
    }

    /** A feature that a build may leave out. */
    interface Switch {
        /**
         * The only abstract method in this document; Features supplies its body, so any getter
         * typed Switch below must be backed by a Features or another implementation.
         */
        boolean isEnabled();
    }

    /** Features and sizes of the plain build. */
    interface Features extends Switch {
        /**
         * Features sets Switch's isEnabled to true, so every Switch getter that returns FEATURES
         * reports the feature as enabled.
         */
        @Override
        default boolean isEnabled() {
            return true;
        }

        /**
         * Each flag in this block returns a fixed value. True keeps a feature of the plain build
         * on; the false ones are try open, radio music, cache limit, space limit, Android log and
         * forced play on focus gain.
         */
        default boolean isRelaxEnabled() {
            return true;
        }

        default boolean isLogoEnabled() {
            return true;
        }

        default boolean isPayBarEnabled() {
            return true;
        }

        default boolean isProgressTimeEnabled() {
            return true;
        }

        default boolean isTryOpenEnabled() {
            return false;
        }

        default boolean isLoginQrEnabled() {
            return true;
        }

        default boolean isDigitalAlbumEnabled() {
            return true;
        }

        default boolean isShowFavorite() {
            return true;
        }

        default boolean isUserHeaderEnabled() {
            return true;
        }

        default boolean isRadioMusicEnabled() {
            return false;
        }

        default boolean isCtEnabled() {
            return true;
        }

        default boolean isCacheLimitEnabled() {
            return false;
        }

        default boolean isSpaceLimited() {
            return false;
        }

        default boolean showHeadImage() {
            return true;
        }

        default boolean isAndroidLogEnabled() {
            return false;
        }

        default boolean isForcePlayOnGainFocus() {
            return false;
        }

        /** Columns of the music library's song sheets and charts: four in portrait, else two. */
        default int getSpanCount() {
            return DeviceUtils.isVerticalScreen() ? 4 : 2;
        }

        /**
         * Four columns whatever the orientation.
         */
        default int getArtistSpanCount() {
            return 4;
        }

        /**
         * The reverse of getSpanCount: 2 columns when DeviceUtils reports a vertical screen, 4
         * otherwise.
         */
        default int getColumnCount() {
            return DeviceUtils.isVerticalScreen() ? 2 : 4;
        }

        /** Items a Hi-Res zone tab shows. */
        default int getValue() {
            return 4;
        }

        default int getProgressColor() {
            // Reads the color from the context in AppContextHolder on every call, so that context
            // must be set before the first call.
            return AppContextHolder.getContext().getResources().getColor(R.color.text_color_highlight);
        }
    }

    /** Ads that a build shows around the app's start. */
    interface AdController {
        /**
         * All ad hooks are empty by default. onInit's mainProcess flag lets a provider run its ad
         * setup only in the main process.
         */
        default void onAttach(Application application) {
        }

        default void onCreated(Application application) {
        }

        default void onInit(Application application, boolean mainProcess) {
        }

        default void onConfigurationChanged(Configuration configuration) {
        }
    }

    /** Day and night skins. */
    interface SkinSettings {
        default boolean isSystemNightMode() {
            // uiMode packs several fields into one int. Masking with UI_MODE_NIGHT_MASK keeps only
            // the night bits, which may also be UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED; only
            // UI_MODE_NIGHT_YES counts as night, so an undefined mode reads as day.
            int uiMode = AppContextHolder.getContext().getResources().getConfiguration().uiMode;
            return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }

        /** The skin's mode as views take it: 1 night, 0 day. */
        default int getNightModeValue(boolean night) {
            return night ? 1 : 0;
        }

        /** The skin SkinManager chose last, as it stored it. */
        default String getSkinPath() {
            // Reads key_skin_path from the store named skin. It returns null when nothing was
            // saved, and callers must handle that null.
            return PreferenceStore.getString("skin", "key_skin_path", null);
        }
    }

    interface MediaSessionModule {
        default boolean isSupported() {
            // False by default, so callers treat media session support as absent.
            return false;
        }

        default void setActive(boolean active) {
            // Forwards to the callback that MediaSessionCallback.CallbackHolder hands out,
            // whatever isSupported reports.
            MediaSessionCallback.CallbackHolder.getCallback().setActive(active);
        }

        default void setAudioFocusGranted(boolean granted) {
        }
    }

    /** Runs tasks on the main thread; the id names the task in logs. */
    interface Worker {
        default void post(Runnable task, int id) {
            // Builds a new Handler on the main looper for each call and ignores id. The task runs
            // later on the main thread, never inside this call, even when post is called from the
            // main thread.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    interface LocalMusicProvider {
        default void init(Context context) {
        }

        default void release() {
        }
    }

    interface DialogQueue {
        /** Shows at once: the plain build queues no dialog. */
        default void enqueue(Dialog dialog, int priority, Supplier<?> show) {
            // Calls the supplier at once and drops its result. dialog and priority are ignored, so
            // dialogs show in the order they are enqueued.
            show.get();
        }
    }

    interface LoginService {
        /**
         * Null tells the caller to build its own login dialog. T is fixed by the caller's
         * assignment.
         */
        default <T> T createStrongLoginDialog(Activity activity, Object listener) {
            return null;
        }
    }

    interface KeyboardHelper {
        /**
         * False by default, so the plain build never reports a shown keyboard.
         */
        default boolean isKeyboardShown(Activity activity) {
            return false;
        }
    }

    interface TabIndicator {
        default void applyIndicator(TextView textView, int drawableRes, int color) {
        }
    }

    interface TouchDispatcher {
        /**
         * Passes the event to the activity's own dispatch, given as superDispatch, and returns
         * that result as the activity's. The Boolean is unboxed, so superDispatch must not return
         * null. An override that returns without calling it swallows the event.
         */
        default boolean dispatch(Activity activity, MotionEvent event, Function<MotionEvent, Boolean> superDispatch) {
            return superDispatch.apply(event);
        }

        /**
         * Same body as dispatch; it is a separate hook, so overriding one leaves the other
         * unchanged.
         */
        default boolean dispatchTouchEvent(Activity activity, MotionEvent event, Function<MotionEvent, Boolean> superDispatch) {
            return superDispatch.apply(event);
        }
    }

    /**
     * Shared instances returned by the default getters below. They hold no fields, so one instance
     * serves every caller.
     */
    ActivityHook ACTIVITY_HOOK = new ActivityHook() {
    };
    FragmentHost FRAGMENT_HOST = new FragmentHost() {
    };
    PageHook PAGE_HOOK = new PageHook() {
    };
    ViewHolderHook VIEW_HOLDER_HOOK = new ViewHolderHook() {
    };
    ListHook LIST_HOOK = new ListHook() {
    };
    Features FEATURES = new Features() {
    };

    /**
     * The theme provider and the activity tracker both return ACTIVITY_HOOK, so both do nothing
     * unless an implementation overrides that getter.
     */
    default ActivityHook getThemeProvider() {
        return ACTIVITY_HOOK;
    }

    default ActivityHook getActivityTracker() {
        return ACTIVITY_HOOK;
    }

    default FragmentHost getHostManager() {
        return FRAGMENT_HOST;
    }

    /**
     * Every PageHook getter from here to getSuperSoundHost returns the same PAGE_HOOK. Overriding
     * one getter does not change what the others return.
     */
    default PageHook getSkinHelper() {
        return PAGE_HOOK;
    }

    default PageHook skinHelper() {
        return PAGE_HOOK;
    }

    default PageHook getSkinHandler() {
        return PAGE_HOOK;
    }

    default PageHook getSkinHook() {
        return PAGE_HOOK;
    }

    default PageHook getSkinObserver() {
        return PAGE_HOOK;
    }

    default PageHook getSkinModule() {
        return PAGE_HOOK;
    }

    default PageHook getSkinNotifier() {
        return PAGE_HOOK;
    }

    default PageHook getSkinService() {
        return PAGE_HOOK;
    }

    default PageHook getSkinDelegate() {
        return PAGE_HOOK;
    }

    default PageHook getSkinApplier() {
        return PAGE_HOOK;
    }

    default PageHook getThemeHandler() {
        return PAGE_HOOK;
    }

    default PageHook getThemeHelper() {
        return PAGE_HOOK;
    }

    default PageHook getThemeModule() {
        return PAGE_HOOK;
    }

    default PageHook themeDelegate() {
        return PAGE_HOOK;
    }

    default PageHook getUiComponent() {
        return PAGE_HOOK;
    }

    default PageHook getStatusBar() {
        return PAGE_HOOK;
    }

    default PageHook getMineProvider() {
        return PAGE_HOOK;
    }

    default PageHook getCollectManager() {
        return PAGE_HOOK;
    }

    default PageHook getListeners() {
        return PAGE_HOOK;
    }

    default PageHook getTabConfigurator() {
        return PAGE_HOOK;
    }

    default PageHook getPageHook() {
        return PAGE_HOOK;
    }

    default PageHook getSuperSoundHost() {
        return PAGE_HOOK;
    }

    /**
     * All seven ViewHolderHook getters return VIEW_HOLDER_HOOK, so each must be overridden on its
     * own to replace holders on its callers' lists.
     */
    default ViewHolderHook get() {
        return VIEW_HOLDER_HOOK;
    }

    default ViewHolderHook getListenerRegistry() {
        return VIEW_HOLDER_HOOK;
    }

    default ViewHolderHook getViewHolderFactory() {
        return VIEW_HOLDER_HOOK;
    }

    default ViewHolderHook getViewHolderProvider() {
        return VIEW_HOLDER_HOOK;
    }

    default ViewHolderHook getHolderFactory() {
        return VIEW_HOLDER_HOOK;
    }

    default ViewHolderHook getAccountManager() {
        return VIEW_HOLDER_HOOK;
    }

    default ViewHolderHook getRegistry() {
        return VIEW_HOLDER_HOOK;
    }

    /**
     * The four ListHook getters share LIST_HOOK in the same way.
     */
    default ListHook getUserInfoProvider() {
        return LIST_HOOK;
    }

    default ListHook getDecorationProvider() {
        return LIST_HOOK;
    }

    default ListHook getDecorationFactory() {
        return LIST_HOOK;
    }

    default ListHook getLayoutManagerProvider() {
        return LIST_HOOK;
    }

    /**
     * The Features getters all return the same FEATURES. A build that changes one group of flags
     * overrides only the getter whose callers read that group.
     */
    default Features getSearchProvider() {
        return FEATURES;
    }

    default Features getFeatureConfig() {
        return FEATURES;
    }

    default Features getDownloadConfig() {
        return FEATURES;
    }

    default Features getDownloadCacheConfig() {
        return FEATURES;
    }

    default Features getDisplayConfig() {
        return FEATURES;
    }

    default Features getLaunchConfig() {
        return FEATURES;
    }

    default Features getNetworkConfig() {
        return FEATURES;
    }

    default Features getPlaybackConfig() {
        return FEATURES;
    }

    default Features getLayoutConfig() {
        return FEATURES;
    }

    default Features getGridConfig() {
        return FEATURES;
    }

    default Features hiResTabConfig() {
        return FEATURES;
    }

    /**
     * Typed as Switch but backed by FEATURES, so isEnabled here reports true in the plain build.
     */
    default Switch getBookConfig() {
        return FEATURES;
    }

    default Switch getPrineDorModule() {
        return FEATURES;
    }

    default Switch getScreenConfig() {
        return FEATURES;
    }

    default Switch verticalHeaderConfig() {
        return FEATURES;
    }

    default AdController getAdController() {
        // A new empty controller on each call, so state set on one returned instance is not seen
        // by the next caller.
        return new AdController() {
        };
    }

    default ImageHook createImageFactory() {
        return new ImageHook() {
        };
    }

    default ImageHook getRoundedCornerTransform() {
        // Both image getters go through createImageFactory, so overriding that one method changes
        // all three getters at once.
        return createImageFactory();
    }

    default ImageHook getImageService() {
        return createImageFactory();
    }

    default SkinSettings getSkinSettings() {
        return new SkinSettings() {
        };
    }

    default MediaSessionModule getMediaSessionModule() {
        return new MediaSessionModule() {
        };
    }

    default Worker getWorker() {
        // A new Worker on each call; it holds no state, so callers can discard it after posting.
        return new Worker() {
        };
    }

    default LocalMusicProvider getLocalMusicProvider() {
        return new LocalMusicProvider() {
        };
    }

    default DialogQueue getDialogQueue() {
        return new DialogQueue() {
        };
    }

    default LoginService getLoginService() {
        return new LoginService() {
        };
    }

    default KeyboardHelper getKeyboardHelper() {
        return new KeyboardHelper() {
        };
    }

    default TabIndicator getTabIndicator() {
        return new TabIndicator() {
        };
    }

    default TouchDispatcher getTouchDispatcher() {
        return new TouchDispatcher() {
        };
    }

    default TouchDispatcher getCacheProvider() {
        // Delegates to getTouchDispatcher, so overriding getTouchDispatcher also changes what this
        // getter returns.
        return getTouchDispatcher();
    }

    /** The media session's callback, which also keeps the playback's audio state. */
    default MediaSessionCallback getAudioController() {
        // Reads the same holder that MediaSessionModule.setActive uses.
        return MediaSessionCallback.CallbackHolder.getCallback();
    }

    /** The service that car systems bind to control playback. */
    default AutoSdkAidl.AutoSdkState getAutoSdkBinder() {
        // A new AutoSdkAidlImpl on every call, so two calls give two distinct objects.
        return new AutoSdkAidlImpl();
    }

    default KwPrineDorApp createPrineDorApp(Application application) {
        // Wraps the given application in a new KwPrineDorApp on each call.
        return new KwPrineDorApp(application);
    }

    // Application

    default void initApplication(Application application) {
    }

    /**
     * The application state flags from here to isDebugBuild all answer false by default.
     */
    default boolean isPlaybackActive() {
        return false;
    }

    default boolean isHomeLoaded() {
        return false;
    }

    default boolean isCarMode() {
        return false;
    }

    default boolean isOfflineMode() {
        return false;
    }

    default boolean isDebugBuild() {
        return false;
    }

    /** Wake lock level; -1 keeps none. */
    default int getVolumeStep() {
        return -1;
    }

    /**
     * The three generic getters return null by default. T is fixed by the caller's assignment, so
     * a provider's value must be of the type the caller assigns it to.
     */
    default <T> T getAppInfo() {
        return null;
    }

    default <T> T getUpdateChecker() {
        return null;
    }

    default <T> T getPayConfig() {
        return null;
    }

    default void onAppStart() {
    }

    default void onAppStop() {
    }

    default void onLogout() {
    }

    default void prefetchHttpData() {
    }

    default void clearCache() {
    }

    default void delete(String folderName) {
    }

    default Map<String, Object> getSettingsMap() {
        // An empty immutable map: callers can read it, but put throws
        // UnsupportedOperationException. The same holds for getItemValueMap.
        return Collections.emptyMap();
    }

    default Map<String, Object> getItemValueMap() {
        return Collections.emptyMap();
    }

    default String getAgreementUrl() {
        // Null means no agreement page is supplied; the same holds for getPrivacyUrl. Callers must
        // check for null before loading either.
        return null;
    }

    default String getPrivacyUrl() {
        return null;
    }

    // Launch and main screen

    /** True lets the launch screen offer the privacy agreement. */
    default boolean handleIntent(Intent intent) {
        // Ignores the intent and returns true.
        return true;
    }

    default boolean isFirstLaunch() {
        return false;
    }

    /** Leaves the launch screen for the page that the intent names. */
    default void openNextPage(Activity activity, Intent intent) {
        // Starts the target page, then finishes the launch screen, which takes it off the back
        // stack, so Back cannot return to it.
        activity.startActivity(intent);
        activity.finish();
    }

    /** Acts on an outside launch intent (see ActionUtils.handleIntent); true when it was handled. */
    default boolean handleExternalIntent(Activity activity, Intent intent) {
        // The result is exactly what ActionUtils.handleIntent returns; the activity is not used by
        // this default.
        return ActionUtils.handleIntent(intent);
    }

    default void onMainActivityPreCreate(Activity activity) {
    }

    default void onMainActivityCreated(Activity activity) {
    }

    /** The play bar of the vertical main page; the plain build's is VerticalPlayController. */
    default MainDelegate createMainPresenter(Activity activity) {
        // Casts to MainActivity, so calling it with any other activity throws ClassCastException.
        return new VerticalPlayController((MainActivity) activity);
    }

    default void attachActivity(Activity activity) {
    }

    default void onActivityCreate(Activity activity, Bundle savedInstanceState) {
    }

    default void onBasicModeChanged(Activity activity, boolean start) {
    }

    default Rect getSafeArea() {
        // Null means no safe area is supplied; getSafeInsets answers the same.
        return null;
    }

    default Rect getSafeInsets() {
        return null;
    }

    // Playback

    default int getPlayerStyle() {
        return -1;
    }

    default AudioAttributes getMediaAttributes() {
        // Media usage with the music content type, built anew on each call. getAudioAttributes
        // goes through this method, so overriding it changes both.
        return new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
    }

    default AudioAttributes getAudioAttributes() {
        return getMediaAttributes();
    }

    default int getPlayPosition(boolean exact) {
        // Ignores exact and reads the current position from PlayerManager's play control on each
        // call.
        return PlayerManager.getPlayControl().getCurrentPos();
    }

    default void post(Runnable task) {
        // Same as Worker.post but without an id: a new main-looper Handler per call, and the task
        // always runs later.
        new Handler(Looper.getMainLooper()).post(task);
    }

    default int getMaxRetry() {
        // Three retries by default.
        return 3;
    }

    default boolean isPlayBlocked(Fragment page) {
        return false;
    }

    default boolean isSuperSound() {
        return false;
    }

    default boolean isZpEnabled() {
        return false;
    }

    default boolean supportsZply() {
        return false;
    }

    default void updatePlayButton(boolean night, View playButton, Drawable loading) {
    }

    // Pages and lists

    default boolean isAutoPlayEnabled() {
        // The layout flags from here to isCompactMode all answer false by default.
        return false;
    }

    default boolean isAutoFitGrid() {
        return false;
    }

    default boolean isAutoFitGridEnabled() {
        return false;
    }

    default boolean useAutoFitGrid() {
        return false;
    }

    default boolean isAutoFitEnabled() {
        return false;
    }

    default boolean isCompactLayout() {
        return false;
    }

    default boolean isCompactMode() {
        return false;
    }

    /** Vertical recommend items on any screen. */
    default boolean isEnabled() {
        // This isEnabled belongs to AppDelegate itself and not to Switch, so it answers false
        // while the Switch getters above report true.
        return false;
    }

    /** Personalized recommendation can be switched. */
    default boolean isPlayerReady() {
        // True by default, unlike most boolean hooks in this group.
        return true;
    }

    default boolean isTranslucentBackground() {
        return false;
    }

    default boolean isCustomItemSizeEnabled() {
        return false;
    }

    default boolean isIconSpanPreferred() {
        return false;
    }

    default boolean isLargeScreen() {
        // Forwards to DeviceUtils, unlike the fixed false layout flags around it.
        return DeviceUtils.isLargeScreen();
    }

    default boolean useVerticalItemLayout() {
        return false;
    }

    default boolean shouldClearPadding() {
        return false;
    }

    default boolean needsMirroredPadding() {
        return false;
    }

    default boolean shouldFitSystemWindows(Fragment page, int rootId) {
        return false;
    }

    default boolean shouldHandleScroll(RecyclerView recyclerView, int newState) {
        // True for every scroll state, so the list always runs its own scroll handling.
        return true;
    }

    default boolean skipsEditTextIntercept() {
        return false;
    }

    default boolean isJsInterfaceSupported() {
        return false;
    }

    default void applyTopPadding(RecyclerView recyclerView, int padding) {
        // Changes only the top padding and keeps the other three sides. For example, padding 24 on
        // a list padded 8, 0, 8, 0 gives 8, 24, 8, 0. Turning clip-to-padding off lets items
        // scroll through the padded strip instead of being cut at its edge.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), padding, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        recyclerView.setClipToPadding(false);
    }

    default void applyBottomPadding(RecyclerView recyclerView, int padding) {
        // The bottom-side counterpart of applyTopPadding; it keeps left, top and right and turns
        // off clip-to-padding in the same way.
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), padding);
        recyclerView.setClipToPadding(false);
    }

    default void setMaxLines(TextView textView, int maxLines) {
        textView.setMaxLines(maxLines);
    }

    default void bindCollectView(View collectView) {
    }

    default void notifyBind(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, int position) {
    }

    default void notifyLoginState(Fragment page, boolean login) {
    }

    default int getTintColor() {
        // The same color resource as Features.getProgressColor, read anew from the held context on
        // each call.
        return AppContextHolder.getContext().getResources().getColor(R.color.text_color_highlight);
    }

    /** Runs the action: the plain build has no check before opening a page. */
    default void runChecked(Fragment page, Runnable action) {
        action.run();
    }

    default void runWithCheck(Fragment page, Runnable action) {
        // Same as runChecked; the page argument is not used by either default.
        action.run();
    }

    default boolean runIfLoginAvailable(Runnable show) {
        // Runs show at once on the calling thread and always returns true, so in the plain build
        // callers never take their unavailable branch.
        show.run();
        return true;
    }

    // Dialogs

    default void applyDialogStyle(Dialog dialog) {
    }

    default void onDialogShown(Dialog dialog) {
    }

    default void onDialogHidden(Dialog dialog) {
    }

    default void onDialogCancel(Dialog dialog) {
    }

    default void onDialogCancelled(Dialog dialog) {
    }

    default int[] getDialogSize(Dialog dialog) {
        // Null keeps the dialog's own size.
        return null;
    }

    /** Height of a popup list; wrap the content unless the caller gives one. */
    default int getListHeight(int height, int itemCount) {
        // Only a positive height is kept. For example, 300 stays 300, while 0 or MATCH_PARENT (-1)
        // both become WRAP_CONTENT (-2); itemCount is ignored.
        return height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    default int getToastBottomOffset() {
        // Zero keeps the toast at its default place.
        return 0;
    }

    default <T> T createWebViewClient(Dialog dialog, Object webView) {
        // Null lets the dialog use its own web view client.
        return null;
    }

    /** Asks the system for the music stream's focus. */
    default AudioFocusHandler getAudioFocusHandler(Context context) {
        // The AudioManager is looked up once, when the handler is made, and is shared by both
        // methods of the returned handler.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return new AudioFocusHandler() {
            @Override
            public boolean requestFocus(AudioManager.OnAudioFocusChangeListener listener) {
                // Uses the stream-based request for STREAM_MUSIC with a full focus gain. Only
                // AUDIOFOCUS_REQUEST_GRANTED counts as success; any other answer returns false.
                return audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                        == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }

            @Override
            public boolean abandonFocus(AudioManager.OnAudioFocusChangeListener listener) {
                // Focus is abandoned per listener, so this must be given the same listener that
                // was passed to requestFocus.
                return audioManager.abandonAudioFocus(listener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }
        };
    }
}

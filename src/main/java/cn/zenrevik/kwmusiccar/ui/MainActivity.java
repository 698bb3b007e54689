/*
 * Main screen of the app: it hosts the navigation fragment and, in the vertical layout only, a
 * bottom player bar, and it turns playback, download, chapter, bind and limit-free events into
 * toasts, dialogs and VIP or pay pages. onCreate registers every listener on EventBus and
 * MessageBus, and onDestroy detaches the same set. The static isCreated flag makes the scan,
 * autoplay, bind prompt and version reporting run only on the first creation in the process.
 * launchIntent is written by onCreate and onNewIntent and read in onResume for ad extras and
 * KwCarPlay start handling. Other classes reach the instance through getActiveInstance, which
 * skips finishing or destroyed activities.
 */
package cn.zenrevik.kwmusiccar.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import logging.DebugLog;
import logging.Logger;

import app.activity.ActivityInstance;
import app.activity.ActivityLifecycleHub;
import app.activity.BindUtils;
import app.activity.FixTransactionLargeHelper;
import app.activity.LocalMusicScanner;
import common.MusicQualityUtils;
import app.activity.MusicUtils;
import app.activity.NoOpMusicListener;
import app.activity.PaySwitchUtil;
import app.activity.PlayController;
import app.activity.StrongLoginUtil;
import app.activity.ToastUtil;

import app.prinedor.ApiError;
import app.prinedor.PrineDorApi;
import app.prinedor.ResponseCallback;

import content.ChargeInfoRequest;

import app.data.AdInfo;

import app.delegate.AppDelegate;
import app.delegate.ModuleFacade;

import app.fm.MainDelegate;
import app.fm.PlayManager;

import app.message.MessageBus;
import app.message.MessageType;

import app.model2.BindResult;
import app.model2.RequestResult;

import app.music.placeholder.SentinelHolder;

import app.netstate.NetworkStateMonitor;

import app.player.BufferingListener;
import app.player.CollectListener;
import app.player.CompositeListener;
import app.player.MusicCacheListener;
import app.player.PlaylistListener;
import app.player.RecordListener;
import app.player.StatisticsListener;
import app.player.event.EmptyPlayerListener;
import app.player.event.EmptyPlaylistListener;
import app.player.event.EmptyStateListener;

import upload.UploadStatistics;

import account.PlayerManager;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.config.ContinuePlayFrom;
import cn.zenrevik.base.uilib.kwnavigation.KwNavHostFragment;
import cn.zenrevik.base.util.ChargeUtils;
import cn.zenrevik.base.util.DeferredInit;
import cn.zenrevik.base.util.DeviceInfo;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DisplayUtils;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.LeakUtils;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.bean.BookBean;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.bean.online.BookChargeInfo;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.changtingkit.service.PlayDelegate.ErrorCode;
import cn.zenrevik.kwmusiccar.KwApp;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ad.AdOpenActivity;
import cn.zenrevik.kwmusiccar.ui.base.BaseKuwoFragment;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccar.util.KickOutLoginTipMgr;
import cn.zenrevik.kwmusiccar.util.WeakNetTipsUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.download.DownloadDelegate;
import cn.zenrevik.mod.limitfreeplay.LimitFreePlayConfig;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.mod.upgrade.VersionReporter;
import cn.zenrevik.service.MainService;
import cn.zenrevik.service.PlayDelegate;

import permission.PermissionHelper;
import ad.AdPresenter;
import adrequest.AdRequester;
import listener.DownloadEventListener;
import task.DownloadTask;
import chapterobserver.ChapterPlayObserver;
import tracking.ScrollStatistics;
import trackerlistener.TrackerListener;
import trackerevent.TrackerEvent;
import report.EventReporter;
import event.EventBus;
import event.EventKeys;
import navigation.NavManager;
import config.ConfigManager;
import feature.FeatureSwitch;
import userinfo.UserInfoHelper;
import imageloader.ImageLoader;
import limitfree.LimitFreeManager;
import callback.ResultCallback;
import monitor.AppMonitor;
import startup.StartupInitializer;
import bind.BindManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Instances register with ActivityInstance in onCreate and unregister in onDestroy, so more than
 * one MainActivity can exist at once; app-wide teardown waits until the last one is gone.
 */
public class MainActivity extends BaseActivity {


    /**
     * Set by initNavHost from the layout; stays null if the layout has no nav_host_fragment, and
     * then handleBackKey returns false so the back key goes to the default handling.
     */
    public KwNavHostFragment navHostFragment;

    /**
     * Holds the tracker listener given to ScrollStatistics in onCreate; cleared in onDestroy.
     */
    private EventForwarder eventForwarder;
    /**
     * Holds the pendant ad request callback while the request is pending; cleared in onDestroy.
     */
    private PendantAdCallback pendantAdCallback;
    /**
     * Only the most recently posted hide task is kept here, because each onRealPlay prompt
     * replaces it; onDestroy cancels this one.
     */
    private AdHideTask hideAdTask;

    // Per-radio count of VIP prompts shown

    private final Map<Integer, Integer> retryCounts = new HashMap<>();
    /**
     * Radio list id the counts belong to. When NEED_VIP arrives for a different radio id,
     * retryCount and retryCounts both reset, so the map only ever holds the current radio.
     */
    private int currentListId;
    /**
     * Counts distinct tracks that hit NEED_VIP on the current radio; copied into retryCounts after
     * each increment.
     */
    private int retryCount = 0;
    /**
     * Last track counted, so repeated NEED_VIP errors for the same track do not raise the count.
     */
    private Music lastMusic;

    /**
     * Banner shown by showPlaySuccessTip and onRealPlay and hidden again by a delayed task;
     * toastText holds its message and adCover is hidden for some pay types.
     */
    private LinearLayout adLayout;
    private TextView toastText;
    private ImageView adCover;
    /**
     * Whether the pendant ad has not been fetched yet.
     */
    private boolean firstLaunch = true;

    /**
     * Created only when DeviceUtils.isVertical(); in the horizontal layout it stays null and every
     * bottom bar setter below does nothing.
     */
    private MainDelegate playerView;
    /**
     * Single slot for the confirm dialog this activity shows; each new dialog first dismisses the
     * previous one, so at most one is tracked.
     */
    private Dialog dialog;
    /**
     * Set in onCreate and onNewIntent and read in onResume. handleIntentAd removes the ad extras
     * after use, and the KwCarPlay branch sets this to null so later resumes skip it.
     */
    private Intent launchIntent = null;

    /**
     * Static, so it outlives a single instance: only the first onCreate in the process sees false
     * and runs the one-time startup block. No shown code sets it back to false.
     */
    private static volatile boolean isCreated = false;

    /** The live instance, as getActiveInstance. */
    public static MainActivity getInstance() {
        return getActiveInstance();
    }

    /**
     * Returns null when no MainActivity is registered or the registered one is finishing or
     * destroyed; every caller must check for null before showing UI with it.
     */
    public static MainActivity getActiveInstance() {
        MainActivity mainActivity = ActivityInstance.INSTANCE.getActivity(MainActivity.class);
        if (mainActivity == null) {
            Logger.debug("KwMainActivity", "mainActivity holder is null");
            return null;
        }
        // A finishing or destroyed activity cannot host dialogs or start pages, so it is treated
        // like a missing one.
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) {
            Logger.debug("KwMainActivity", StringUtils.format("mainActivity is %s,%s", mainActivity.isFinishing(), mainActivity.isDestroyed()));
            return null;
        }
        return mainActivity;
    }

    /**
     * Runs a full local music scan each time the local list reports it has loaded.
     */
    private EmptyPlaylistListener playCallback = new EmptyPlaylistListener() {
        @Override
        public void onListLoaded() {
            LocalMusicScanner.getInstance().fullScan();
        }
    };
    /**
     * setContentView must come first, because setupViews looks up the views and the nav host
     * fragment in that layout.
     */
    private void initViews() {
        setContentView(getLayoutId());
        setupViews();
    }

    /**
     * Passes the host to NavManager only when it exists; onDestroy calls NavManager.reset once the
     * last instance is gone.
     */
    private void initNavHost() {
        navHostFragment = (KwNavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment == null) return;
        NavManager.init(navHostFragment);
    }
    /**
     * Called by the full screen listener that onCreate registers with DeviceUtils.
     */
    private void applyFullScreenSetting() {
        setFullScreen(DeviceUtils.isFullScreen());
    }

    /**
     * A non-empty web_url wins and opens AdOpenActivity; img_url is used only when web_url is
     * empty. Each extra is removed once used, so a later resume with the same intent does not
     * repeat it. Example: with both extras set, the first resume opens the URL and removes
     * web_url, and the next resume finds only img_url and shows the image dialog.
     */
    private void handleIntentAd() {
        if (launchIntent == null) return;
        String adUrl = launchIntent.getStringExtra("web_url");
        String adImgUrl = launchIntent.getStringExtra("img_url");
        if (TextUtils.isEmpty(adUrl)) {
            if (!TextUtils.isEmpty(adImgUrl)) {
                DialogUtils.showImageAdDialog(this, adImgUrl);
                launchIntent.removeExtra("img_url");
            } else {
                Logger.info("KwMainActivity", " kw Ad no show dialog");
            }
        } else {
            openAdUrl(adUrl);
            launchIntent.removeExtra("web_url");
        }
    }

    /**
     * On every resume, each BufferingListener registered under MAIN_RESUME gets onBufferingEnd.
     */
    private void registerAdRefresh() {
        EventBus.getInstance().notifyObservers(SentinelHolder.MAIN_RESUME, new EventBus.EventCallback<BufferingListener>() {
            @Override
            public void call() {
                ob.onBufferingEnd();
            }
        });
    }

    /**
     * 控制是否全屏显示
     */
    private void setFullScreen(boolean enable) {
        // Enabling sets FLAG_FULLSCREEN and the stable, full screen and hide navigation layout
        // flags on the decor view.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (enable) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        } else {
            // Disabling clears only the window flag; the decor view's system UI flags keep
            // whatever was set before.
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // Changes to winParams take effect only when written back here.
        win.setAttributes(winParams);
    }

    /**
     * 退出或后台运行对话框
     */
    private void showExitDialog() {
        // The positive button sends the app to the background and the negative button exits it;
        // note the dialog helper takes btnPositive before btnNegative.
        String title = getString(R.string.dialog_title);
        String message = getString(R.string.exit_message);
        String btnNegative = getString(R.string.exit);
        String btnPositive = getString(R.string.enter_background);
        // Closes any dialog already shown so only one stays tracked in the dialog field.
        DialogUtils.dismiss(dialog);
        dialog = DialogUtils.showConfirmDialog(this, title, message, btnPositive, btnNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Logger.info("KwMainActivity", " showExitDialog m:onClick action:exitApp");
                        KwApp.getInstance().exitApp();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // moveTaskToBack(true) keeps the activity alive and only hides the task,
                        // unlike exitApp above.
                        MainActivity.this.moveTaskToBack(true);
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Fetch pendant ad only once per Activity instance.
     */
    private void fetchPendantAd() {
        // onCreate always calls this first, so for a given instance the onResume fallback call
        // finds firstLaunch false and does nothing.
        if (firstLaunch) {
            pendantAdCallback = new PendantAdCallback();
            AdRequester.fetchPendantAd(pendantAdCallback);
            firstLaunch = false;
        }
    }

    /**
     * Picks the vertical or horizontal layout; setupViews and getLayoutId must agree on
     * DeviceUtils.isVertical() for playerView to match the layout.
     */
    public int getLayoutId() {
        return DeviceUtils.isVertical() ? R.layout.activity_main_vertical : R.layout.activity_main;
    }

    /**
     * The delegate is told about the activity before any view lookup. The player presenter is
     * built only in vertical mode, and the safe area from the delegate, when present, becomes
     * padding on the content root.
     */
    public void setupViews() {
        AppDelegate delegate = ModuleFacade.impl;
        delegate.onMainActivityCreated(this);
        if (DeviceUtils.isVertical()) {
            playerView = delegate.createMainPresenter(this);
        }
        initNavHost();
        adLayout = findViewById(R.id.ll_ad);
        toastText = findViewById(R.id.text_toast);
        adCover = findViewById(R.id.img_ad_cover);
        Rect insets = delegate.getSafeArea();
        if (insets != null) {
            ViewGroup root = findViewById(android.R.id.content);
            // Insets the whole content view, e.g. a Rect of (0, 40, 0, 0) pushes everything 40
            // pixels down.
            root.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }


    /**
     * With more than one child fragment the key goes to the top one. With exactly one,
     * FeatureSwitch picks the action: 1 exits the app, 2 moves the task back, anything else asks
     * with the exit dialog, and true is returned in all three cases. With none, false lets
     * onKeyDown fall through to super.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (navHostFragment == null) return false;
        // 由顶层 Fragment 处理
        List<Fragment> fragments = navHostFragment.getChildFragmentManager().getFragments();
        if(fragments.size() > 1)
        {
            // The last fragment in the list is the top one, e.g. index 2 of three; every child of
            // the nav host must be a BaseKuwoFragment for this cast to hold.
            BaseKuwoFragment topFragment = (BaseKuwoFragment)fragments.get(fragments.size() - 1);
            return topFragment.onKeyEvent(keyCode,event);
        }
        if (fragments.size() == 1) {
            int exitStrategy = FeatureSwitch.getBackKeyAction();
            if (exitStrategy == 1) {
                Logger.info("KwMainActivity", " m:onKeyBack action:exitApp");
                KwApp.getInstance().exitApp();
            } else if (exitStrategy == 2) {
                moveTaskToBack(true);
            } else {
                showExitDialog();
            }
            return true;
        }
        return false;
    }
    /**
     * Static so the pending request does not hold the activity. It only logs: success requires an
     * OK result with a non-null, non-empty list.
     */
    private static class PendantAdCallback implements ResultCallback<List<AdInfo>> {
        @Override
        public void onResult(RequestResult<List<AdInfo>> requestResult) {
            if (requestResult.isOk() && requestResult.getData() != null && requestResult.getData().size() > 0) {
                Logger.info("KwMainActivity", " fetchPendantAdInfo success");
            } else {
                Logger.info("KwMainActivity", " fetchPendantAdInfo failed error:" + requestResult.getMessage());
            }
        }
    }

    /**
     * The same task is posted once at creation and again after the 60000 delay; hasShowBindDialog
     * lets only the first run act and makes the second just log and return.
     */
    private class BindDialogTask extends EventBus.Task {
        @Override
        public void call() {
            if (hasShowBindDialog) {
                Logger.debug("KwMainActivity", "hasShowBindDialog:" + hasShowBindDialog);
                return;
            }
            hasShowBindDialog = true;
            // When binding is needed, the current dialog is closed; a logged-in user goes straight
            // to binding, otherwise the bind dialog is shown.
            if (BindManager.needBind()) {
                DialogUtils.dismiss(dialog);
                if (UserInfoHelper.isLoggedIn()) {
                    Logger.info("KwMainActivity", "bind step : to bind from main");
                    BindManager.startBind();
                } else {
                    DialogUtils.showBindDialog(0);
                }
            }
        }
    }

    private BindDialogTask bindDialogTask;
    /**
     * Per instance, set by the first BindDialogTask run.
     */
    private boolean hasShowBindDialog = false;

    /**
     * Posts a one-shot task that hides the task; the long delay is narrowed to int for
     * EventBus.postDelayed.
     */
    private void moveToBackDelayed(long delay) {
        EventBus.getInstance().postDelayed((int)delay, new EventBus.Task() {
            @Override
            public void call() {
                MainActivity.this.moveTaskToBack(true);
            }
        });
    }

    /**
     * Turns a file or content Uri into a file path and plays it. file and other schemes use the
     * Uri path. For content on API 24 and up, MediaStore audio rows are scanned for a path
     * containing the Uri's file name; below that, the Uri itself is queried for its DATA column.
     * If both give nothing, FileUtils.getPathFromUri is tried.
     */
    public void resolveUriPath(Uri uri) {
        if (uri == null) return;
        String path = null;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The Uri is decoded first so the file name compared below has no percent escapes.
                String uripath = Uri.decode(uri.toString());
                DebugLog.log("MainPath", "uri: " + uripath);
                String filename = FileUtils.getFileName(uripath);
                DebugLog.log("MainPath", "pathfilename: " + filename);
                Cursor cursor = null;
                String[] columns = { MediaStore.Audio.Media.DATA };
                try {
                    cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
                    // Scans rows in cursor order and stops at the first path that contains the
                    // file name.
                    while (cursor != null && cursor.moveToNext()) {
                        String currentPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        if (currentPath.contains(filename)) {
                            path = currentPath;
                            break;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    // The finally block closes the cursor on both the match and the failure path.
                    if (cursor != null) cursor.close();
                }
            } else {
                // A null cursor returns at once, so nothing is played and the FileUtils fallback
                // is skipped.
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
                if (cursor == null) return;
                cursor.getCount();
                if (cursor.moveToNext()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                }
                cursor.close();
            }
            // Used for both API branches whenever the MediaStore lookup found nothing.
            if (TextUtils.isEmpty(path)) {
                path = FileUtils.getPathFromUri(this, uri);
            }
        } else {
            path = uri.getPath();
        }
        DebugLog.log("KwMainActivity", "path: " + path);
        // Without a path nothing is played.
        if (TextUtils.isEmpty(path)) return;
        // Rewrites the /sdcard prefix to the real external storage path when they differ, e.g.
        // /sdcard/Music/a.mp3 becomes /storage/emulated/0/Music/a.mp3 when that is the external
        // directory.
        if (path.startsWith("/sdcard")) {
            String aboutPath = Environment.getExternalStorageDirectory().getPath();
            if (!aboutPath.equalsIgnoreCase("/sdcard")) {
                path = path.replace("/sdcard", aboutPath);
            }
        }
        // The path is parsed as is, so the Uri has no scheme, only the path.
        Uri contentUri = Uri.parse(path);
        PlayController.getInstance().playFromUri(contentUri);
    }

    /**
     * Called on the SUCCESS play code. It acts only for a free-streamable track whose quality is
     * not the free one: bound users get the SVIP text, others get the pay text with the cover
     * hidden.
     */
    public void showPlaySuccessTip() {
        Music currentMusic = PlayerManager.getPlayControl().getCurrentMusic();
        if (currentMusic != null && currentMusic.isFreeStreamable() && !MusicQualityUtils.isFreeQuality(currentMusic)) {
            if (UserInfoHelper.isBound()) {
                toastText.setText(getResources().getString(R.string.play_music_success_bysvip));
            } else {
                toastText.setText(getResources().getString(R.string.play_music_success_bypay));
                adCover.setVisibility(View.GONE);
            }
            // The banner is shown and a hide task posted only when it is hidden, so repeated calls
            // do not stack hide tasks; the text above is still updated.
            if (adLayout != null && adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
                EventBus.getInstance().postDelayed(5000, new EventBus.Task() {
                    @Override
                    public void call() {
                        adLayout.setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    /**
     * GONE removes the bar from layout; see setBottomBarHidden for the variant that keeps its
     * space.
     */
    public void setBottomBarVisible(boolean visible) {
        if (playerView != null) {
            playerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Deep (dark) or light style for the player bar; no effect in the horizontal layout.
     */
    public void setPlayerMode(boolean deep) {
        if (playerView != null) {
            playerView.applyDeepStyle(deep);
        }
    }

    /**
     * INVISIBLE on the content only, so the bar keeps its space in the layout.
     */
    public void setBottomBarHidden(boolean hidden) {
        if (playerView != null) {
            playerView.setContentVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Empty URLs are ignored. FLAG_ACTIVITY_NEW_TASK starts AdOpenActivity in its own task, and
     * AdPresenter.openFlag is set to 1 after the start call.
     */
    public void openAdUrl(String adUrl) {
        if (TextUtils.isEmpty(adUrl)) return;
        Intent intent = new Intent(this, AdOpenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", adUrl);
        intent.putExtra("KEY_TENCENT_AD", true);
        startActivity(intent);
        AdPresenter.openFlag = 1;
    }

    /**
     * Passes getActiveInstance() rather than this, which is null while this activity is finishing
     * or destroyed.
     */
    public void openVipPageByType(int type, String from, boolean fromPlay) {
        ChargeUtils.openVip(getActiveInstance(), type, from, fromPlay);
    }

    /**
     * Type 0 is the plain VIP page.
     */
    public void openVipPage(String from, boolean fromPlay) {
        openVipPageByType(0, from, fromPlay);
    }

    /**
     * The player bar is updated only in vertical mode, but the theme provider is told in both
     * layouts.
     */
    public void setActive(boolean active) {
        if (playerView != null) {
            playerView.setActive(active);
        }
        ModuleFacade.impl.getThemeProvider().onActiveChanged(this, active);
    }

 
    /**
     * Attached to PLAY_CONTROL: each playback error code maps to a toast, a pay flow, a login
     * prompt or the success tip; codes not listed are ignored. The mute, music and range callbacks
     * do nothing here.
     */
    private final EmptyPlayerListener playErrorListener = new EmptyPlayerListener() {
        @Override
        public void onMuteChanged(boolean muted) {
        }

        @Override
        public void onMusicChanged(Music music) {
            super.onMusicChanged(music);
        }

        @Override
        public void onRangeChanged(int playPos, int bufferPos) {
        }

        @Override
        public void onError(PlayDelegate.ErrorCode errorCode) {
            // Read once up front for the two login cases below; it can be null and those cases
            // then do nothing.
            Activity activity = ActivityLifecycleHub.getInstance().getTopActivity();
            switch (errorCode) {
                case NETWORK_ERROR:
                    ToastUtil.postToastForced("网络连接失败，请检查网络或wifi设置");
                    return;
                case NETWORK_ERROR_OOT_START:
                    // The same timeout code gives a network message when offline and a timeout
                    // message when online.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.postToastForced("网络异常，请稍后重试");
                        return;
                    } else {
                        ToastUtil.postToastForced("播放超时");
                        return;
                    }
                case NETWORK_ERROR_OOT_BUFFER:
                    // The "large file, please wait" text is used only when the player type is 1
                    // and the current track is a lossless source; any other combination gets the
                    // generic buffer timeout text.
                    if (PlayerManager.getPlayControl().getPlayerType() != 1 || !MusicUtils.isLosslessSource(PlayerManager.getPlayControl().getCurrentMusic())) {
                        ToastUtil.postToastForced("播放缓存超时");
                        return;
                    } else {
                        ToastUtil.postToastForced("歌曲文件较大，请耐心等待");
                        return;
                    }
                case NETWORK_ERROR_ANTISTEALING:
                    ToastUtil.postToastForced("服务器忙,资源连接失败，请稍后重试");
                    return;
                case NETWORK_ERROR_DOWNERR:
                    ToastUtil.postToastForced("下载网络错误，请稍后重试");
                    return;
                case FILENOTEXIST:
                    ToastUtil.postToastForced("本地文件不存在");
                    return;
                case DECODE_FAILE:
                    ToastUtil.postToastForced("播放器错误，解码错误，请稍后重试");
                    return;
                case NO_DECODER:
                    ToastUtil.postToastForced("播放器错误，无法解码，请稍后重试");
                    return;
                case NO_HTTP_URL:
                    ToastUtil.postToastForced("获取文件url为空，请稍后重试");
                    return;
                case NO_SDCARD:
                    ToastUtil.postToastForced("资源无法缓冲至本地，请检查sd卡");
                    return;
                case LIMIT_SPACE_DOWNERR:
                    // Shows the configured download size limit, read from isLimitDownload with 0
                    // when unset.
                    ToastUtil.postToastForced("您的内存卡下载目录限制为" + ConfigManager.getInstance().getInt("isLimitDownload", 0) + "M，请清理下载目录后再试");
                    return;
                case NO_SPACE:
                    ToastUtil.postToastForced(MainActivity.this.getString(R.string.no_space_tip));
                    return;
                case IO_ERROR:
                    ToastUtil.postToastForced("资源无法缓冲至本地，请检查本地读写权限设置");
                    return;
                case OTHERDOWNERR:
                    ToastUtil.postToastForced("未知下载错误");
                    return;
                case ONLYWIFI:
                    ToastUtil.postToastForced("当前是仅在WiFi下联网，请在设置中设置使用2G/3G/4G网络播放~");
                    return;
                case DOWNWHENPLAY:
                    ToastUtil.postToastForced("没有网络，且没有播放缓存");
                    return;
                case NO_NETWORK:
                // NO_NETWORK and CHARGE_TIMEOUT share one message.
                case CHARGE_TIMEOUT:
                    ToastUtil.postToastForced("网络异常，请稍后再试");
                    return;
                case UNKNOWN:
                    ToastUtil.postToastForced("未知错误，请稍后重试");
                    return;
                case SUCCESS:
                    MainActivity.this.showPlaySuccessTip();
                    return;
                case NO_POINT:
                    // Out of trial points: trial mode is turned off, the default quality is
                    // selected, playback resumes via continuePlay(1, ...) and the user is told
                    // quality was lowered.
                    if (PlayerManager.getTrialControl().isEnabled()) {
                        PlayerManager.getTrialControl().disable();
                    }
                    MusicQuality quality = MusicQualityUtils.getDefaultQuality();
                    PlayController.getInstance().setQuality(quality.ordinal());
                    PlayController.getInstance().continuePlay(1, ContinuePlayFrom.MAIN_ACT_NO_POINT);
                    ToastUtil.postToastForced("试听点数已经用完，已为您切换回流畅音质播放");
                    return;
                case NEED_SING_SONG:
                    // Records the current track with pay kind 2 and pay type 3 on KwCarPlay before
                    // telling the user the song must be bought.
                    KwCarPlay.setPayMusic(PlayerManager.getPlayControl().getCurrentMusic(), 2);
                    KwCarPlay.setPayType(3);
                    ToastUtil.postToastForced(MainActivity.this.getString(R.string.tips_need_buy_song));
                    return;
                case NEED_TS_VIP:
                    ChargeUtils.openTsVip(PlayerManager.getPlayControl().getCurrentMusic());
                    return;
                case NEED_SUPER_VIP:
                    ChargeUtils.openSuperVip(MainActivity.getActiveInstance(), "tonequality_ZP_use", false);
                    return;
                // On a radio list, shows a prompt per distinct track instead of the VIP page;
                // elsewhere opens a VIP page chosen from the track. Example on radio 7: the first
                // error resets counters, stores 7 to 0, counts the track as 1 and shows the
                // download prompt; after five distinct tracks the count is 5, and the sixth
                // reaches the radio quality prompt.
                case NEED_VIP:
                    Music music = PlayerManager.getPlayControl().getCurrentMusic();
                    KwCarPlay.setPayMusic(music, 1);
                    if (PlayerManager.getPlayControl().getCurrentList().getType() == ListType.LIST_RADIO) {
                        // The list id is narrowed from long to int before it is used as the map
                        // key.
                        int currentId = (int) PlayerManager.getPlayControl().getCurrentList().getId();
                        if (currentId != currentListId) {
                            currentListId = currentId;
                            retryCount = 0;
                            retryCounts.clear();
                        }
                        if (retryCounts.get(currentId) == null) {
                            retryCounts.put(currentId, 0);
                        }
                        Integer radioRetryCount = retryCounts.get(currentId);
                        // A count of 5 or more, or an out-of-range or missing one, shows the radio
                        // quality prompt; only its positive button does anything.
                        if (radioRetryCount == null || radioRetryCount < 0 || radioRetryCount >= 5) {
                            DialogUtils.dismiss(dialog);
                            dialog = DialogUtils.showConfirmDialog(MainActivity.this, getString(R.string.dialog_title), getString(R.string.dialog_vip_radio_quality_tips), "立即开通", "退出此听吧", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        MainActivity mainActivity = MainActivity.getActiveInstance();
                                        if (mainActivity != null) {
                                            mainActivity.openVipPage("vipcontent_vipsong_play", false);
                                        } else {
                                            Logger.debug("KwMainActivity", "mainActivity is null");
                                        }
                                    }
                                }
                            });
                        } else {
                            // equals on the track means the same track failing again keeps the
                            // count and just shows the prompt again.
                            if (!music.equals(lastMusic)) {
                                lastMusic = music;
                                retryCount++;
                                retryCounts.put(currentId, retryCount);
                            }
                            DialogUtils.dismiss(dialog);
                            dialog = DialogUtils.showConfirmDialog(MainActivity.this, getString(R.string.dialog_title), getString(R.string.dialog_vip_open_down_music_tips), "立即开通", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        MainActivity mainActivity = MainActivity.getActiveInstance();
                                        if (mainActivity != null) {
                                            mainActivity.openVipPage("vipcontent_vipsong_download", false);
                                        } else {
                                            Logger.debug("KwMainActivity", "mainActivity is null");
                                        }
                                    }
                                }
                            });
                        }
                        return;
                    }
                    // Music type 1 opens the vinyl page; a track that is not VIP in any way opens
                    // the no-audition page; other VIP tracks open the regular play page.
                    String pageId = music.getMusicType() == 1 ? "vipcontent_vinylsection_play" : !music.isVipAny() ? "vipcontent_vipsong_noaudition" : "vipcontent_vipsong_play";
                    MainActivity.this.openVipPage(pageId, false);
                    return;
                case NEED_ALBUM:
                    // Records the track with pay kind 3 and pay type 2, then opens album payment.
                    KwCarPlay.setPayMusic(PlayerManager.getPlayControl().getCurrentMusic(), 3);
                    KwCarPlay.setPayType(2);
                    ChargeUtils.openAlbumPay(true);
                    return;
                case NEED_LOGIN:
                    // The login screen needs a top activity; without one the error is dropped.
                    if (activity != null) {
                        StrongLoginUtil.postShowLoginUI(activity, 2, null);
                        return;
                    }
                    return;
                case VINYL_NEED_LOGIN:
                    // The activity's own dialog is closed even when no top activity exists to show
                    // the login tip.
                    DialogUtils.dismiss(dialog);
                    if (activity != null) {
                        DialogUtils.showLoginTipDialog(activity, MainActivity.this.getResources().getString(R.string.login_tip_dialog));
                        return;
                    }
                    return;
                case PLAYER_ERROR:
                    ToastUtil.postToastForced(MainActivity.this.getString(R.string.tips_player_error));
                    return;
                case PLAYER_NOT_CONNECTED:
                    ToastUtil.postToastForced(MainActivity.this.getString(R.string.tips_player_not_connected));
                    return;
                default:
                    return;
            }
        }
    };




    /**
     * Finishes this activity when the app signals exit.
     */
    private final CompositeListener finishListener = new EmptyStateListener() {
        @Override
        public void onAppExit() {
            MainActivity.this.finish();
        }
    };

    /**
     * Passes each play statistics record straight to UploadStatistics.
     */
    private final StatisticsListener statsListener = new StatisticsListener() {


        @Override
        public void onPlayStatistics(int type, boolean success, long start, long duration, int count) {
            UploadStatistics.INSTANCE.report(type, success, start, duration, count);
        }
    };




    /**
     * Attached to DOWNLOAD and keyed on the result code: -9 alert, 110 super VIP page, -6 fixed
     * toast, -5 VIP download page, -2 and -1 duplicate toasts, 0 start toast with the track name,
     * 104 space limit dialog. Only -11, -4 and 105 toast the raw message; any other code, e.g. 3,
     * is ignored.
     */
    private MusicCacheListener downloadListener = new NoOpMusicListener() {
        @Override
        public void onCacheResult(Music music, int code, String message) {
            if (code == -9) {
                String dialogTitle = KwApp.getInstance().getString(R.string.dialog_title);
                String dialogContent = KwApp.getInstance().getString(R.string.dialog_vip_not_enough);
                String btnPositive = KwApp.getInstance().getString(R.string.i_know);
                DialogUtils.showAlertDialog(MainActivity.this, dialogTitle, dialogContent, btnPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return;
            } else if (code == 110) {
                ChargeUtils.openSuperVip(MainActivity.getActiveInstance(), "tonequality_ZP_use", false);
                return;
            } else if (code == -6) {
                ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.yousheng_download_tips));
                return;
            } else if (code == -5) {
                MainActivity.this.openVipPage("vipcontent_vipsong_download", false);
                return;
            } else if (code == -2) {
                ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.music_exits));
                return;
            } else if (code == -1) {
                ToastUtil.postToastForced(KwApp.getInstance().getString(R.string.downloading_task_exits));
                return;
            } else if (code == 0) {
                ToastUtil.postToastForced(music.name + " " + KwApp.getInstance().getString(R.string.start_downloading));
                return;
            } else if (code == 104) {
                MainActivity mainActivity = MainActivity.getActiveInstance();
                if (mainActivity != null) {
                    ModuleFacade.impl.getUserInfoProvider().showSpaceLimitDialog(mainActivity);
                }
                return;
            } else if (code != -11 && code != -4 && code != 105) {
                return;
            }
            ToastUtil.postToastForced(message);
        }
    };

    /**
     * Both record callbacks are empty; the listener is still attached and detached with the
     * others.
     */
    private RecordListener serviceListener = new RecordListener() {



        @Override
        public void onRecordToggled(boolean recording) {
        }

        @Override
        public void onRecordFinished() {
        }




    };


    /**
     * A successful bind result goes to BindUtils.bindVirtual; a refresh is only logged as a bind
     * failure.
     */
    private PlaylistListener bindListener = new PlaylistListener() {
        @Override
        public void onPlaylistLoaded(BindResult bindResult) {
            Logger.info("KwMainActivity", "bind step : bind success to show dialog");
            BindUtils.INSTANCE.bindVirtual(bindResult);
        }

        @Override
        public void onPlaylistRefresh() {
            Logger.info("KwMainActivity", "bind step : bind fail");
        }
    };

    /**
     * Only removal acts: if the limit-free config for the id has a non-empty pay URL, that pay
     * page is opened.
     */
    private final CollectListener limitFreeListener = new CollectListener() {
        @Override
        public void onCollectAdded(String id) {
        }

        @Override
        public void onCollectMusic(Music music) {
        }

        @Override
        public void onCollectRemoved(@Nullable String id) {
            LimitFreePlayConfig limitFreePlayConfig = LimitFreeManager.getConfig(id);
            if (limitFreePlayConfig != null && !TextUtils.isEmpty(limitFreePlayConfig.getPayUrl())) {
                ChargeUtils.openPayUrl(MainActivity.this, limitFreePlayConfig.getPayUrl(), "xianmian_useup", false);
            }
        }
    };

    /**
     * Observes chapter playback and shows the pay related prompts.
     */
    private final ChapterPlayObserver playFailedObserver = new ChapterPlayObserver() {

        @Override
        public void onPlayFailed(@Nullable ErrorCode errorCode, long bookId, long chapterId) {
            // The current chapter must be non-null, since its fields are read for the log below.
            final ChapterBean chapter = PlayManager.getInstance().getCurrentChapter();
            final String errorCodeString = String.valueOf(errorCode);
            final String logMsg = chapter.toString();
            final boolean canPlay = chapter.canplay; //是否可以播放
            final boolean candownload = chapter.candownload; //是否可以下载
            Logger.debug("kuwlog", "IPlayControlObserver_PlayFailed:" + errorCodeString + ",chapterBean:" + logMsg + ",canplay" + canPlay + ",candowbload" + candownload + "mPayType" + chapter.mPayType);
            // Not logged in shows the login dialog on the top activity and stops; onPlayFailedV2
            // returns early for this code without a prompt.
            if (errorCode == ErrorCode.USER_NOT_LOGIN) {
                Activity activity = ActivityLifecycleHub.getInstance().getTopActivity();
                if (activity != null)
                    DialogUtils.showLoginDialog(activity);
                return;
            }
            // Only pay type 0 is handled here: charge info for the current book is fetched
            // asynchronously, and if it marks the book VIP and SVIP is supported the book VIP page
            // opens, otherwise the buy book toast shows. A null result shows nothing.
            if (chapter.mPayType == 0) {
                BookBean bookBean = PlayManager.getInstance().getCurrentBook();
                ChargeInfoRequest model = new ChargeInfoRequest();
                model.setBookId(bookBean.mBookId);
                PrineDorApi.getChargeInfo(model, new ResponseCallback<BookChargeInfo>() {
                    @Override
                    public void onResult(ApiError err, BookChargeInfo chargeInfo) {
                        if (chargeInfo != null) {
                            // 触发跳转到VIP
                            if (chargeInfo.isVIP && PaySwitchUtil.getInstance().isSupportsSVip()) {
                                ChargeUtils.openBookVip(MainActivity.getActiveInstance(), true);
                            } else {
                                ToastUtil.postToastForced(getResources().getString(R.string.tips_need_buy_book));
                            }
                        }
                    }
                });
            }
        }

        // Handles the toasts for pay types other than 0; pay type 0 and USER_NOT_LOGIN are left to
        // onPlayFailed.
        @Override
        public void onPlayFailedV2(ErrorCode errorCode, boolean handled, long bookId, long chapterId) {
            final ChapterBean chapter = PlayManager.getInstance().getCurrentChapter();
            final String errorCodeString = String.valueOf(errorCode);
            final String logMsg = chapter.toString();
            final boolean canPlay = chapter.canplay; //是否可以播放
            final boolean candownload = chapter.candownload; //是否可以下载
            Logger.debug("kuwlog", "IPlayControlObserver_PlayFailedV2:" + errorCodeString + ",chapterBean:" + logMsg + ",canplay" + canPlay + ",candowbload" + candownload + "mPayType" + chapter.mPayType);
            if (errorCode == ErrorCode.USER_NOT_LOGIN) {
                return;
            }
            // Toasts appear only for non-zero pay types and only when handled is false. Pay type
            // 0 is handled by the charge lookup in onPlayFailed.
            if (chapter.mPayType != 0) {
                if (handled)
                    return;
                switch (errorCode) {
                    case NETWORK_ERROR_OOT_START:
                        // The network check is written the other way round from playErrorListener,
                        // but the two messages are the same.
                        if (NetworkUtils.isNetworkAvailable()) {
                            ToastUtil.postToastForced("播放超时");
                            return;
                        } else {
                            ToastUtil.postToastForced("网络异常，请稍后重试");
                            return;
                        }
                    case NETWORK_ERROR_OOT_BUFFER:
                        ToastUtil.postToastForced("播放缓存超时");
                        return;
                    case NETWORK_ERROR_ANTISTEALING:
                        ToastUtil.postToastForced("服务器忙,资源连接失败，请稍后重试");
                        return;
                    case NETWORK_ERROR_DOWNERR:
                        ToastUtil.postToastForced("下载网络错误，请稍后重试");
                        return;
                    case FILENOTEXIST:
                        ToastUtil.postToastForced("本地文件不存在");
                        return;
                    case DECODE_FAILE:
                        ToastUtil.postToastForced("播放器错误，解码错误，请稍后重试");
                        return;
                    case NO_DECODER:
                        ToastUtil.postToastForced("播放器错误，无法解码，请稍后重试");
                        return;
                    case NO_HTTP_URL:
                        ToastUtil.postToastForced("获取文件url为空，请稍后重试");
                        return;
                    case NO_SDCARD:
                        ToastUtil.postToastForced("资源无法缓冲至本地，请检查sd卡");
                        return;
                    case NO_SPACE:
                        ToastUtil.postToastForced(MainActivity.this.getString(R.string.no_space_tip));
                        return;
                    case IO_ERROR:
                        ToastUtil.postToastForced("资源无法缓冲至本地，请检查本地读写权限设置");
                        return;
                    case OTHERDOWNERR:
                        ToastUtil.postToastForced("未知下载错误");
                        return;
                    case ONLYWIFI:
                        ToastUtil.postToastForced("当前是仅在WiFi下联网，请在设置中设置使用2G/3G/4G网络播放~");
                        return;
                    case DOWNWHENPLAY:
                        ToastUtil.postToastForced("没有网络，且没有播放缓存");
                        return;
                    case NO_NETWORK:
                        ToastUtil.postToastForced("网络异常，请稍后再试");
                        return;
                    case UNKNOWN:
                        ToastUtil.postToastForced("未知错误，请稍后重试");
                        return;
                    case PLAYER_ERROR:
                        ToastUtil.postToastForced(MainActivity.this.getString(R.string.tips_player_error));
                        return;
                    case PLAYER_NOT_CONNECTED:
                        ToastUtil.postToastForced(MainActivity.this.getString(R.string.tips_player_not_connected));
                        return;
                    case NOCOPYRIGHT:
                        ToastUtil.postToastForced(MainActivity.this.getString(R.string.nocopyright));
                        return;
                    // Unlike playErrorListener, which ignores unlisted codes, this shows the enum
                    // constant name, e.g. a code not listed above is shown by its name.
                    default:
                        ToastUtil.postToastForced(errorCode.name());
                        return;
                }
            }
        }

        // When real playback starts, pay type 2 shows the paid-book banner, and pay type 3 shows
        // the SVIP banner only for bound users with the cover hidden. Each shows only when the
        // banner is hidden and posts a new AdHideTask.
        @Override
        public void onRealPlay() {
            super.onRealPlay();
            final ChapterBean chapter = PlayManager.getInstance().getCurrentChapter();
            final String logMsg = chapter.toString();
            final boolean canPlay = chapter.canplay; //是否可以播放
            final boolean candownload = chapter.candownload; //是否可以下载
            Logger.debug("kuwlog", "IPlayControlObserver_RealPlay:" + ",chapterBean:" + logMsg + ",canplay" + canPlay + ",candowbload" + candownload + "mPayType" + chapter.mPayType);
            // 提示
            if (chapter.mPayType == 2) {
                // Checking for GONE keeps a second start from posting another hide task while the
                // banner is already up.
                if (adLayout.getVisibility() == View.GONE) {
                    toastText.setText(getResources().getString(R.string.play_book_success_bypay));
                    adLayout.setVisibility(View.VISIBLE);
                    hideAdTask = new AdHideTask();
                    EventBus.getInstance().postDelayed(5000, hideAdTask);
                }
            } else if (chapter.mPayType == 3) {
                if (UserInfoHelper.isBound() && adLayout.getVisibility() == View.GONE) {
                    adLayout.setVisibility(View.VISIBLE);
                    adCover.setVisibility(View.GONE);
                    toastText.setText(getResources().getString(R.string.play_book_success_bysvip));
                    hideAdTask = new AdHideTask();
                    EventBus.getInstance().postDelayed(5000, hideAdTask);
                }
            }
        }
    };


    /**
     * Inner class so it can reach adLayout; stored in hideAdTask so onDestroy can cancel the
     * latest one.
     */
    private class AdHideTask extends EventBus.Task {
        @Override
        public void call() {
            adLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Attached to MessageBus UPDATE; only state changes act, and only a failed task whose error is
     * LIMIT_SPACE opens the space limit dialog on the active instance.
     */
    private DownloadEventListener downloadObserver = new DownloadEventListener() {



        @Override
        public void onChapterResult(ChapterBean chapterBean, int code, String message) {
        }

        @Override
        public void onTaskListChanged(List<DownloadTask> list) {

        }

        @Override
        public void onTaskProgress(DownloadTask book) {

        }

        @Override
        public void onTaskStateChanged(DownloadTask book) {
            if (book == null) {
                return;
            }
            if (DownloadState.Failed == book.state && book.errorCode != null && (book.errorCode instanceof DownloadDelegate.ErrorCode) && book.errorCode == DownloadDelegate.ErrorCode.LIMIT_SPACE) {
                MainActivity mainActivity = getActiveInstance();
                if (mainActivity != null) {
                    ModuleFacade.impl.getUserInfoProvider().showSpaceLimitDialog(mainActivity);
                }
            }
        }

        @Override
        public void onTaskAdded(DownloadTask task) {

        }
    };

    /**
     * Static so ScrollStatistics holds no activity reference; each tracker event goes to
     * EventReporter.
     */
    private static class EventForwarder implements TrackerListener {
        @Override
        public void onEvent(@NonNull TrackerEvent event) {
            EventReporter.report(event);
        }
    }

    /**
     * Empty; onCreate calls it after the local music provider is initialised.
     */
    private void initReserved() {

    }

    // =====================================================================
    //  Lifecycle
    // =====================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info("KwMainActivity", "onCreate-MainActivity:" + this.hashCode() + " isCreated:" + isCreated);
        // Registered before anything else so getActiveInstance can find this instance while
        // creation is still running.
        ActivityInstance.INSTANCE.addActivity(this);
        AppDelegate delegate = ModuleFacade.impl;
        delegate.onMainActivityPreCreate(this);
        // Gets the bundle before super.onCreate, where FragmentActivity restores fragment state
        // from it; onSaveInstanceState gives it the bundle after super has written it.
        FixTransactionLargeHelper.INSTANCE.onPreCreated(this, savedInstanceState);
        delegate.getThemeProvider().beforeCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // The theme provider hooks surround super.onCreate: beforeCreate runs first, then
        // afterSuperCreate, and afterCreate at the end of this method.
        delegate.getThemeProvider().afterSuperCreate(this, savedInstanceState);



        // Main state 1 while any instance exists; onDestroy sets 0 once the last one is gone.
        KwCarPlay.setMainState(1);
        // Views come first because listeners attached later touch adLayout, toastText and
        // playerView.
        initViews();
        // Re-applies the full screen setting whenever DeviceUtils reports a change.
        DeviceUtils.addFullScreenListener(() -> applyFullScreenSetting());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Saved for onResume, which runs after onCreate and reads the ad extras and the KwCarPlay
        // flags.
        launchIntent = getIntent();
        DeviceInfo.init(this);
        DisplayUtils.init(this);
        Logger.info("KwMainActivity", "onCreate-mIntent:" + launchIntent);
        // One-time startup for the process: full scan, autoplay unless started by KwCarPlay, the
        // bind prompt, deferred init only once the privacy policy is agreed, version reporting and
        // cache clearing.
        if (!isCreated) {
            LocalMusicScanner.getInstance().fullScan();
            if (!KwCarPlay.isStartFromCarPlay(launchIntent)) {
                Logger.trace("KwMainActivity", "from MAIN");
                PlayerStateManager.getInstance().setAutoPlay(true);
            }
            bindDialogTask = new BindDialogTask();
            // The same task object is posted now and after 60000; its flag makes only the first
            // run show anything.
            EventBus.getInstance().post(bindDialogTask);
            EventBus.getInstance().postDelayed(60000, bindDialogTask);
            if (PrivacyPolicy.isPrivacyAgreed()) {
                DeferredInit.run();
            }
            VersionReporter.getInstance().reportIfVersionChanged();
            VersionReporter.getInstance().scheduleReport();
            delegate.clearCache();
        }
        // Paired with unregisterScanReceiver in onDestroy.
        LocalMusicScanner.getInstance().registerScanReceiver(this);
        // Each listener attached here is detached in onDestroy; adding one means adding its detach
        // there too, or the bus keeps the destroyed activity.
        EventBus.getInstance().attach(EventKeys.BIND, bindListener);
        EventBus.getInstance().attach(EventKeys.PLAY_CONTROL, playErrorListener);
        EventBus.getInstance().attach(EventKeys.DOWNLOAD, downloadListener);
        EventBus.getInstance().attach(SentinelHolder.SERVICE_STATE, serviceListener);
        EventBus.getInstance().attach(EventKeys.LOCAL_LIST, playCallback);
        EventBus.getInstance().attach(EventKeys.LIMIT_FREE, limitFreeListener);
        EventBus.getInstance().attach(EventKeys.APP, finishListener);
        EventBus.getInstance().attach(EventKeys.STATISTICS, statsListener);
        MessageBus.getInstance().attach(MessageType.PLAYLIST, playFailedObserver);
        MessageBus.getInstance().attach(MessageType.UPDATE, downloadObserver);
        // Set only after the one-time block so that block runs once per process.
        isCreated = true;
        ScrollStatistics.INSTANCE.setLevel(15);
        // Tracker events from ScrollStatistics go to EventReporter through EventForwarder.
        ScrollStatistics.INSTANCE.setListener(eventForwarder = new EventForwarder());
        delegate.getAudioController().init();
        AppMonitor.INSTANCE.start();



        // Consumes firstLaunch, so the onResume fallback fetch does nothing for this instance.
        fetchPendantAd();
        delegate.getThemeProvider().afterCreate(this, savedInstanceState);
        delegate.getLocalMusicProvider().init(getApplicationContext());
        initReserved();
        KickOutLoginTipMgr.INSTANCE.attach(this);
        WeakNetTipsUtils.INSTANCE.attach(this);
        NetworkStateMonitor.INSTANCE.register();
        StartupInitializer.INSTANCE.init();
        // Logs a few dimension resources for the current layout.
        Logger.info("KwMainActivity", "测试view --" + getResources().getDimension(R.dimen.now_playing_control_margin_bottom) + "--," + getResources().getDimension(R.dimen.lyric_line_high) + "--," + getResources().getDimension(R.dimen.lyric_textSize) + "--," + getResources().getDimension(R.dimen.cur_lyric_textSize) + "--," + getResources().getDimension(R.dimen.layout_personal_fav_recent_view_h));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("KwMainActivity", " onResume-MainActivity:" + this.hashCode());
        // Starts MainService whenever the remote side is not connected, on every resume.
        if (!MainService.isRemoteConnected()) {
            Logger.info("KwMainActivity", " isRemoteServiceConnected:" + MainService.isRemoteConnected());
            MainService.start();
        }

        LocalMusicScanner.getInstance().removeMissingMusic(null);
        // Notifies the MAIN_RESUME observers, see registerAdRefresh.
        registerAdRefresh();
        KwApp.setMainActivityShowing(true);
        KwCarPlay.onMainResume();
        // Ad extras are handled before the KwCarPlay check, which may null launchIntent.
        handleIntentAd();
        Logger.debug("测试退出", "handleCarPlay:");
        // A KwCarPlay intent can ask to go back to the background after the 3000 delay;
        // launchIntent is then set to null so later resumes neither repeat this nor show ad extras
        // again.
        if (KwCarPlay.isCarPlayIntent(launchIntent)) {
            boolean isEnterBack = KwCarPlay.isEnterBack(launchIntent);
            Logger.debug("测试退出", "isEnterBack:" + isEnterBack);
            if (isEnterBack) {
                moveToBackDelayed(3000);
            }
            launchIntent = null;
        } else if (ModuleFacade.impl.handleExternalIntent(this, launchIntent)) {
            Logger.info("KwMainActivity", "CustomizerProxy handle intent");
        } else {
            fetchPendantAd();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info("KwMainActivity", "[onSaveInstanceState]  MainActivity:" + this.hashCode());
        // Called after super so the helper sees the bundle super has filled.
        FixTransactionLargeHelper.INSTANCE.onPostSaveInstanceState(this, outState);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so the flag is false as soon as pausing starts.
        KwApp.setMainActivityShowing(false);
        super.onPause();
        Logger.info("KwMainActivity", " onPause-MainActivity:" + this.hashCode());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info("KwMainActivity", "onNewIntent-MainActivity:" + this.hashCode());
        super.onNewIntent(intent);
        // Android resumes the activity after onNewIntent, so onResume handles this intent the same
        // way as the launch one.
        launchIntent = intent;
        ModuleFacade.impl.getThemeProvider().onNewIntent(this, intent);
    }


    /**
     * Mirrors onCreate: detaches every listener, cancels the pending hide and bind tasks, and
     * unregisters this instance. removeActivity must run before isAllDestroyed, otherwise this
     * instance would still count and the app-wide teardown would never run.
     */
    @Override
    protected void onDestroy() {
        Logger.info("KwMainActivity", "onDestroy-MainActivity:" + this.hashCode());
        LocalMusicScanner.getInstance().unregisterScanReceiver(this);
        EventBus.getInstance().detach(EventKeys.LIMIT_FREE, limitFreeListener);
        EventBus.getInstance().detach(EventKeys.PLAY_CONTROL, playErrorListener);
        EventBus.getInstance().detach(SentinelHolder.SERVICE_STATE, serviceListener);
        EventBus.getInstance().detach(EventKeys.DOWNLOAD, downloadListener);
        EventBus.getInstance().detach(EventKeys.LOCAL_LIST, playCallback);
        EventBus.getInstance().detach(EventKeys.APP, finishListener);
        EventBus.getInstance().detach(EventKeys.STATISTICS, statsListener);
        EventBus.getInstance().detach(EventKeys.BIND, bindListener);
        MessageBus.getInstance().detach(MessageType.PLAYLIST, playFailedObserver);
        MessageBus.getInstance().detach(MessageType.UPDATE, downloadObserver);
        PermissionHelper.release(this);
        if (playerView != null) {
            playerView.release();
            playerView = null;
        }
        pendantAdCallback = null;
        eventForwarder = null;
        EventBus.getInstance().cancel(hideAdTask);
        EventBus.getInstance().cancel(bindDialogTask);
        LeakUtils.release(this);
        VersionReporter.getInstance().cancel();
        AppMonitor.INSTANCE.stop();
        KickOutLoginTipMgr.INSTANCE.detach(this);
        ActivityInstance.INSTANCE.removeActivity(this);
        // Image cache, KwCarPlay state, navigation, weak network tips and the delegate's stop hook
        // are torn down only when no MainActivity is left.
        if (ActivityInstance.INSTANCE.isAllDestroyed(MainActivity.class)) {
            Logger.info("KwMainActivity", "onDestroy-isMainActivityAllDestroy-MainActivity:" + this.hashCode());
            ImageLoader.pause(this);
            ImageLoader.clearMemory(this);
            KwCarPlay.setMainState(0);
            NavManager.reset();
            WeakNetTipsUtils.INSTANCE.detach();
            ModuleFacade.impl.onAppStop();
        }



        // super.onDestroy runs last, after all cleanup that still uses this activity.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered to handleBackKey first and falls through to super only when it returns
        // false; other keys always go to super.
        return keyCode == KeyEvent.KEYCODE_BACK && handleBackKey(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.info("KwMainActivity", "onLowMemory-MainActivity:" + this.hashCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        ModuleFacade.impl.getThemeProvider().onWindowAttributesChanged(this, params);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Logging the configuration is wrapped so a failure there cannot stop the theme provider
        // call below.
        try {
            Logger.info("KwMainActivity", "[onConfigurationChanged] newConfigWidth:" + configuration);
        } catch (Exception e) {
        }
        ModuleFacade.impl.getThemeProvider().onConfigurationChanged(this, configuration);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        ModuleFacade.impl.getThemeProvider().onMultiWindowModeChanged(this, isInMultiWindowMode, newConfig);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ModuleFacade.impl.getThemeProvider().onAttachedToWindow(this);
    }
}

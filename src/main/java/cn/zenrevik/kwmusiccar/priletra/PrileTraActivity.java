/*
 * Hosts a full-screen player page built around a VerticalPlayController and turns player error
 * events into toasts or recovery steps. onCreate inflates the layout, applies full-screen mode
 * from DeviceUtils, creates the controller and registers playErrorListener on the EventBus under
 * PLAYER_ERROR. onDestroy releases the controller and unregisters that same listener instance, so
 * the two calls must stay paired. onResume and onPause send page-in and page-out logs and share
 * resumeTime, so the page-out log carries the time the page was visible.
 */
package cn.zenrevik.kwmusiccar.priletra;

import logging.Logger;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import account.PlayerManager;

import app.fm.PlayManager;
import app.player.event.EmptyPlayerListener;
import app.playcontrol2.VerticalPlayController;

import stats.StatisticsReporter;

import app.activity.ToastUtil;

import cn.zenrevik.base.bean.MusicQuality;
import cn.zenrevik.base.log.sevicelevel.bean.PageLogExt;
import cn.zenrevik.base.util.NetworkUtils;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.bean.ChapterBean;
import cn.zenrevik.kwmusiccar.KwCarPlay.KwCarPlay;
import cn.zenrevik.kwmusiccar.ui.base.BaseScreenActivity;
import cn.zenrevik.kwmusiccar.ui.dialog.DialogUtils;
import cn.zenrevik.kwmusiccarfxxxxxxx.R;
import cn.zenrevik.mod.playcontrol.PlayerStateManager;
import cn.zenrevik.service.PlayDelegate;

import fenralix.FenraLixObserverAdapter;

import event.EventBus;
import event.EventKeys;

import app.activity.ActivityLifecycleHub;
import app.activity.MusicUtils;
import app.activity.StrongLoginUtil;
import app.activity.PlayController;

public class PrileTraActivity extends BaseScreenActivity {

    /**
     * Created in onCreate, then released and set to null in onDestroy; the null check there skips
     * release when it was never created or is already cleared.
     */
    private VerticalPlayController prileTraView;
    /**
     * Maps each player error code delivered on the bus to a user message, and a few codes also
     * act: pay-required codes call KwCarPlay.notifyPayRequired, NEED_LOGIN posts the login UI, and
     * NO_POINT lowers quality and resumes. Codes not listed fall to default and are ignored.
     */
    private EmptyPlayerListener playErrorListener = new EmptyPlayerListener() {
        @Override
        public void onError(PlayDelegate.ErrorCode paramErrorCode) {
            switch (paramErrorCode) {
                case NETWORK_ERROR:
                    ToastUtil.show("网络连接失败，请检查网络或wifi设置");
                    break;
                case NETWORK_ERROR_OOT_START:
                    // A start timeout while the network is up is reported as a plain timeout and
                    // returns early; without a network the message points at the connection
                    // instead.
                    if (NetworkUtils.isNetworkAvailable()) {
                        ToastUtil.show("播放超时");
                        return;
                    }
                    ToastUtil.show("网络异常，请稍后重试");
                    break;
                case NETWORK_ERROR_OOT_BUFFER:
                    // Player type 1 together with a large current track gets a wait message instead
                    // of the buffer-timeout one.
                    if (PlayerManager.getPlayControl().getPlayerType() == 1 && MusicUtils.isLargeFile(PlayerManager.getInstance().getCurrentMusic())) {
                        ToastUtil.show("歌曲文件较大，请耐心等待");
                        return;
                    }
                    ToastUtil.show("播放缓存超时 playing buffer timeout");

                    break;
                case NETWORK_ERROR_ANTISTEALING:
                    ToastUtil.show("服务器忙,资源连接失败，请稍后重试");
                    break;
                case NETWORK_ERROR_DOWNERR:
                    ToastUtil.show("下载网络错误，请稍后重试");
                    break;
                case FILENOTEXIST:
                    ToastUtil.show("本地文件不存在");
                    break;
                case DECODE_FAILE:
                    ToastUtil.show("播放器错误，解码错误，请稍后重试");

                    break;
                case NO_DECODER:
                    ToastUtil.show("播放器错误，无法解码，请稍后重试");
                    break;
                case NO_HTTP_URL:
                    ToastUtil.show("获取文件url为空，请稍后重试");
                    break;
                case NO_SDCARD:
                    ToastUtil.show("资源无法缓冲至本地，请检查sd卡");
                    break;
                case LIMIT_SPACE_DOWNERR:
                    // The limit in the message is read from the config key isLimitDownload each
                    // time this code is hit, and is 0 when that key is unset.
                    ToastUtil.show("您的内存卡下载目录限制为" + config.ConfigManager.getInstance().getInt("isLimitDownload", 0) + "M，请清理下载目录后再试");

                    break;
                case NO_SPACE:
                    ToastUtil.show(getString(R.string.no_space_tip));
                    break;
                case IO_ERROR:
                    ToastUtil.show("资源无法缓冲至本地，请检查本地读写权限设置");
                    break;
                case OTHERDOWNERR:
                    ToastUtil.show("未知下载错误");
                    break;
                case NO_NETWORK:
                    ToastUtil.show("没有网络，请检查网络或wifi设置");
                    break;
                case UNKNOWN:
                    ToastUtil.show("未知错误，请稍后重试");

                    break;
                case ONLYWIFI:
                    ToastUtil.show("当前是仅在WiFi下联网，请在设置中设置使用2G/3G/4G网络播放~");

                    break;
                case DOWNWHENPLAY:
                    ToastUtil.show("没有网络，且没有播放缓存");

                    break;
                case NEED_VIP:
                    ToastUtil.show(getResources().getString(R.string.tips_need_buy_book));
                    break;
                case NO_COPYRIGHT_LOCATION:
                case NOCOPYRIGHT:
                    ToastUtil.show(getString(R.string.nocopyright));
                    break;
                case NEED_TS_VIP:
                case NEED_ALBUM:
                case NEED_SING_SONG:
                    // All three pay-required codes share this path, which passes the current track
                    // to KwCarPlay before showing the purchase toast.
                    KwCarPlay.notifyPayRequired(PlayerManager.getInstance().getCurrentMusic(), 2);

                    ToastUtil.show(getString(R.string.tips_need_buy_song));
                    break;
                case NEED_LOGIN:
                    // This activity hosts the login prompt, not whichever activity is on top.
                    StrongLoginUtil.postShowLoginUI(PrileTraActivity.this, 2, null);
                    break;
                case NO_POINT:
                    // Recovers instead of stopping: quality drops to the FLUENT ordinal first,
                    // then playback continues, and the toast only reports the switch.
                    PlayController.getInstance().setPlayQuality(MusicQuality.FLUENT.ordinal());
                    PlayerManager.getInstance().continuePlay();

                    ToastUtil.show("试听点数已经用完，已为您切换回流畅音质播放");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Elapsed-realtime stamp of the last onResume, which onPause subtracts from; it is 0 before
     * the first resume.
     */
    private long resumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_priletra);
        setFullScreen(DeviceUtils.isFullScreen());

        prileTraView = new VerticalPlayController(this);
        EventBus.getInstance().register(EventKeys.PLAYER_ERROR, playErrorListener);
        // The logo lookup needs the layout set above. Devices flagged by DeviceUtils.isHideLogo
        // get it removed from layout with GONE, not just made invisible.
        if (DeviceUtils.isHideLogo()) {
            findViewById(R.id.logo).setVisibility(View.GONE);
        }
    }

    /**
     * 全屏显示开关
     */
    private void setFullScreen(boolean enable) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Enabling sets FLAG_FULLSCREEN and asks the decor view to lay content out as if the
        // status and navigation bars were hidden, with stable insets. Disabling only clears the
        // window flag and leaves the decor view's system UI flags as they were.
        if (enable) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            winParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The flag changes only take effect once the edited parameters are written back with
        // setAttributes.
        window.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (prileTraView != null) {
            prileTraView.release();
            prileTraView = null;
        }
        // The same instance registered in onCreate must be passed here. The listener is an inner
        // class holding this activity, so it must not stay on the bus after destroy.
        EventBus.getInstance().unregister(EventKeys.PLAYER_ERROR, playErrorListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The logged duration is the time since onResume: resumed at 10,000 ms and paused at
        // 25,000 ms logs 15,000. elapsedRealtime keeps wall-clock changes from skewing it.
        StatisticsReporter.sendPageLog(PageLogExt.LogType.PageOut, "车载6_0->儿童专区", "ChildZone", "", "", SystemClock.elapsedRealtime() - this.resumeTime, null);
    }

    private FenraLixObserverAdapter playControlObserver = new FenraLixObserverAdapter() {
        @Override
        public void onPlayFailed(cn.zenrevik.changtingkit.service.PlayDelegate.ErrorCode error, long bookId, long chapterId) {
            ChapterBean chapterBean = PlayManager.getInstance().getCurrentChapter();
            String errorCodeName = String.valueOf(error);
            String chapterBeanStr = chapterBean.toString();
            boolean canPlay = chapterBean.canplay;
            boolean canDownload = chapterBean.candownload;
            Logger.d("kuwlog", "IPlayControlObserver_PlayFailed:" + errorCodeName + ",chapterBean:" + chapterBeanStr + ",canplaytrue,candowbloadtruemPayType" + chapterBean.mPayType);
            if (error == cn.zenrevik.changtingkit.service.PlayDelegate.ErrorCode.VIP) {
                ToastUtil.show(getResources().getString(R.string.tips_need_buy_book));
            }
            if (error == cn.zenrevik.changtingkit.service.PlayDelegate.ErrorCode.USER_NOT_LOGIN) {
                Activity currentActivity = ActivityLifecycleHub.getInstance().getTopActivity();
                if (null != currentActivity) {
                    DialogUtils.showLoginDialog(currentActivity);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Page-in logs -1 as its duration because no time has passed yet. The stamp is taken after
        // sending, and onPause measures from it.
        StatisticsReporter.sendPageLog(PageLogExt.LogType.PageIn, "车载6_0->儿童专区", "ChildZone", "", "", -1L, null);
        resumeTime = SystemClock.elapsedRealtime();
    }
}

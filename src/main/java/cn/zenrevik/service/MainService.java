/*
 * Starts and binds a local Android service that builds shared playback, download and FM proxies,
 * links to a remote playback service, and can resume playback once that link is up. A caller uses
 * start(), which both starts the service and binds it, in the foreground on Android O and later
 * when the app asks for that. The static connection status moves between NO_CONNECT, BINDING,
 * REBINDING, CONNECTED and DISCONNECTED as it is changed by the bind callback, the remote-service
 * callback, disconnect() and onDestroy(). Each onStartCommand shows the foreground notification,
 * runs init(), binds or reuses the remote service, sends the init-finished event and requests a
 * wake lock on a pool thread.
 */
package cn.zenrevik.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import cn.zenrevik.application.App;
import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.DeviceUtils2;
import cn.zenrevik.base.util.FileUtils;
import cn.zenrevik.base.util.MemoryMonitor;
import cn.zenrevik.base.util.PathUtil;
import cn.zenrevik.base.util.ProcessUtils;
import cn.zenrevik.out.R;
import cn.zenrevik.unkeep.service.downloader.CacheDownloader;
import cn.zenrevik.unkeep.service.remote.RemoteServiceConnection;

import core.AppCore;
import listeners.PlayListener;
import listeners.PlayListenerRegistry;
import logging.Logger;
import event.EventBus;
import event.EventKeys;
import app.player.CompositeListener;
import app.playcontrol.PlayControlImpl;
import app.notification.PlayNotificationManager;
import account.PlayerManager;
import proxy.ProxyHelper;

public class MainService extends Service {

    private static final String TAG = "[Service] MainService";

    private static MainServiceConnection connection = new MainServiceConnection();
    /**
     * Static, so it survives service instances; isConnected() counts both CONNECTED and REBINDING
     * as connected.
     */
    private static ConnectStatus status = ConnectStatus.NO_CONNECT;
    /**
     * These proxies are created by init() only while null and are never cleared in this class, so
     * their getters return null until the first onStartCommand has run.
     */
    private static PlayProxy playProxy = null;
    private static ProxyHelper helper = null;
    private static DownloadProxy downloadProxy = null;
    private static FmPlayProxy fmPlayProxy = null;

    /**
     * Read and written under the instance lock in both onDestroy and the wake-lock worker.
     */
    private PowerManager.WakeLock wakeLock;

    private boolean notifySent = false;//是否已发送初始化完成通知
    private boolean wakeLockAcquiring = false;//是否正在启动wakeLock
    /**
     * Set under the instance lock in onDestroy, so a worker that gets the lock afterwards skips
     * acquiring a wake lock.
     */
    private boolean destroyed = false;

    /**
     * Passes autoPlay false, so the started service does not resume playback; type 1 is only the
     * default that goes into the intent.
     */
    public static void start() {
        startMainService(false, 1);
    }

    /**
     * The flag and type travel as intent extras and are read back in onStartCommand; the status
     * changes only when bindService returns true.
     */
    private static void startMainService(boolean autoPlay, int playContentType) {
        Logger.info(TAG, "MainService init " + ProcessUtils.getProcessName());
        Context ctx = App.getApplication().getApplicationContext();
        Intent intent = new Intent(ctx, MainService.class);
        intent.putExtra("isAutoPlay", autoPlay);
        intent.putExtra("autoPlayType", playContentType);
        Logger.info(TAG, "isStartServiceInForeground:" + App.getInstance().isStartServiceInForeground());
        // A failed foreground start is only logged, and binding below still goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && App.getInstance().isStartServiceInForeground()) {
            try {
                ctx.startForegroundService(intent);
            } catch (Throwable e) {
                Logger.error(TAG, "startForegroundService error " + e.getMessage());
            }
        } else {
            ctx.startService(intent);
        }
        // BIND_AUTO_CREATE creates the service if it is not already running.
        boolean isSu = ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (isSu) {
            // A first bind from NO_CONNECT gives BINDING; any other state, such as DISCONNECTED
            // after a disconnect, gives REBINDING, which isConnected() already reports as
            // connected.
            if (status == ConnectStatus.NO_CONNECT) {
                status = ConnectStatus.BINDING;
            } else {
                status = ConnectStatus.REBINDING;
            }
        }
    }

    /**
     * Runs on the EventBus. For type 1 it waits until the play control is initialised, reposting
     * the same task every 300 ms with no retry limit, and then resumes; any other type skips
     * straight to the listeners.
     */
    private static void continuePlay(final int playContentType) {
        EventBus.getInstance().post(new EventBus.Task() {
            @Override
            public void call() {
                Logger.info(TAG, "contiuePlay-playContentType:" + playContentType);
                if ((1 == playContentType)) {
                    PlayControlImpl playControl = (PlayControlImpl) PlayerManager.getPlayControl();
                    if (!playControl.isInitialized()) {
                        // 尚未初始化，300ms后重试
                        EventBus.getInstance().postDelayed(300, this);
                        Logger.info(TAG, "contiuePlay init=false, 300ms after try to play");
                        return;
                    } else {
                        Logger.info(TAG, "contiuePlay status: " + playControl.continuePlay());
                    }
                }
                // This runs once playback has been resumed, not on passes that only rescheduled the retry.
                for (PlayListener p : PlayListenerRegistry.ListenerHolder.getListeners()) {
                    p.onContinuePlay(playContentType);
                }
            }
        });
    }

    /**
     * Only a CONNECTED or REBINDING status leads to unbind and stop; BINDING or DISCONNECTED skips
     * both. The remote connection is dropped in every case where a context exists.
     */
    public static void disconnect() {
        boolean isRemCon = isConnected();
        Logger.warn(TAG, "disconnect MainService isConnected: " + isRemCon);
        Context context = App.getApplication().getApplicationContext();
        if (context == null) {
            Logger.error(TAG, "disconnect MainService ctx is null");
            return;
        }
        if (isRemCon) {
            // Set before unbinding so the status stays DISCONNECTED even if unbind or stopService
            // throws, since each failure is only logged.
            status = ConnectStatus.DISCONNECTED;
            try {
                context.unbindService(connection);
            } catch (Exception e) {
                Logger.error(TAG, "unbindService remote exception: " + e.getMessage());
            }

            Intent i = new Intent(context, MainService.class);
            try {
                context.stopService(i);
            } catch (Exception e) {
                Logger.error(TAG, "stopService remote exception: " + e.getMessage());
            }
        }
        RemoteServiceConnection.getInstance().disconnect(context);
    }

    public static ProxyHelper getHelper() {
        return helper;
    }

    public static DownloadProxy getDownloadProxy() {
        return downloadProxy;
    }

    /**
     * Also stays null when the device disables the FM proxy, so callers must handle null.
     */
    public static FmPlayProxy getFmPlayProxy() {
        return fmPlayProxy;
    }

    public static PlayProxy getPlayProxy() {
        return playProxy;
    }

    /**
     * AppCore, the notification manager and the cache downloader are initialised on every
     * onStartCommand; only the proxies are guarded by null checks.
     */
    private static void init() {
        Logger.info(TAG, "init MainService is initialize " + " playProxy is " + playProxy + " downloadProxy: " + downloadProxy);
        AppCore appCore = AppCore.INSTANCE;
        appCore.init();
        PlayNotificationManager.getInstance().init(App.getApplication());
        CacheDownloader.init(appCore.getDownloadProvider());
        if (playProxy == null) {
            playProxy = new PlayProxy(appCore.getPlayProvider());
        }
        if (helper == null) {
            helper = new ProxyHelper();
            helper.init();
        }
        if (downloadProxy == null) {
            downloadProxy = new DownloadProxy(appCore.getDownloadProvider());
        }
        if (fmPlayProxy == null) {
            if (DeviceUtils2.isFmProxyDisabled()) {
                Logger.info(TAG, "sFmPlayProxy do not need init");
            } else {
                fmPlayProxy = new FmPlayProxy(appCore.getPlayProvider());
            }
        }
    }

    public static boolean isConnected() {
        return status == ConnectStatus.CONNECTED || status == ConnectStatus.REBINDING;
    }

    /**
     * Looks only at whether the remote service object exists, independent of this class's own
     * status.
     */
    public static boolean isRemoteConnected() {
        return RemoteServiceConnection.getInstance().getService() != null;
    }

    public MainService() {
    }

    /**
     * Sends when status is BINDING or REBINDING, or when nothing was sent yet. A first call sends;
     * a later call with CONNECTED, NO_CONNECT or DISCONNECTED is skipped, while one with BINDING
     * or REBINDING sends again.
     */
    private void sendInitFinished() {
        Logger.info(TAG, "sendIAppObserverInitFinished status:" + status + ",hasSendNotify:" + notifySent);
        if (status == ConnectStatus.BINDING || status == ConnectStatus.REBINDING || !notifySent) {
            notifySent = true;
            EventBus.getInstance().dispatch(EventKeys.APP_OBSERVER, new EventBus.EventCallback<CompositeListener>() {
                @Override
                public void call() {
                    ob.onInitFinished();
                    Logger.debug(TAG, "onServiceConnected--");
                }
            });
        }
    }

    /**
     * Returns a bare Binder with no interface; binding only keeps the service alive and drives the
     * status through MainServiceConnection.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind--");
        return new Binder();
    }

    /**
     * Uses the app-supplied notification if there is one; otherwise builds a fallback on a
     * low-importance channel whose sound is turned off.
     */
    private void startForegroundNotification() {
        if (App.getInstance().isStartServiceInForeground()) {
            Logger.info(TAG, "startForeground");
            Notification notification = App.getInstance().getNotification();
            if (notification == null) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String NOTIFICATION_CHANNEL_ID = getPackageName() + "_sampleapp";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //创建通道
                    NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "sampleapp", NotificationManager.IMPORTANCE_LOW);
                    channel.setSound(null, null);//设置通道音量为0
                    notificationManager.createNotificationChannel(channel);
                    Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
                    notificationBuilder.setTicker("示例播放器");
                    notificationBuilder.setContentText("好音质,用示例播放器");
                    notificationBuilder.setContentTitle("示例播放器");
                    notificationBuilder.setSmallIcon(R.drawable.app_logo);
                    notification = notificationBuilder.build();
                } else {
                    // Below Android O the compat builder ignores the channel id.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                    notificationBuilder.setSmallIcon(R.drawable.app_logo)
                            .setContentTitle("好音质,用示例播放器")
                            .setContentText("示例播放器")
                            .setTicker("示例播放器")
                            .setAutoCancel(true);
                    notification = notificationBuilder.build();
                }
                Logger.info(TAG, "onCreate  notification is null,using sampleapp notification");
            }
            // From API 34 the media-playback foreground type is passed explicitly; the id (1 <<
            // 30) - 1 = 1073741823 is nonzero, as startForeground requires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground((1 << 30) - 1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground((1 << 30) - 1, notification);
            }
            Logger.info(TAG, "startForeground done");
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate  MainService onCreate OSV: " + Build.VERSION.SDK_INT);
    }

    @Override
    public final void onDestroy() {
        Logger.info(TAG, " onDestroy ");
        // The true argument removes the foreground notification as well.
        stopForeground(true);
        // Shares the lock with the wake-lock worker, so the destroyed flag and the release cannot
        // interleave with an acquisition.
        synchronized (this) {
            destroyed = true;
            if (wakeLock != null && wakeLock.isHeld()) {
                try {
                    wakeLock.release();
                } catch (Throwable th) {
                    Logger.exception(TAG, "onDestroy", th);
                }
                wakeLock = null;
            }
        }
        // On app exit status returns to NO_CONNECT, so the next start binds as BINDING, and the
        // directory PathUtil gives for 14 is deleted; otherwise DISCONNECTED makes the next start
        // a REBINDING.
        if (App.isExiting()) {
            status = ConnectStatus.NO_CONNECT;
            FileUtils.delete(PathUtil.getDir(14));
        } else {
            status = ConnectStatus.DISCONNECTED;
        }
    }

    @Override
    public final void onLowMemory() {
        // The flag is set before listeners are told; the GC call is only a hint to the runtime.
        MemoryMonitor.lowMemory = true;
        //通知内存不足
        EventBus.getInstance().broadcast(EventKeys.APP_OBSERVER, new EventBus.EventCallback<CompositeListener>() {
            @Override
            public void call() {
                ob.onLowMemory();
            }
        });
        super.onLowMemory();
        System.gc();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground setup runs first and any failure is swallowed, so init and the remote link
        // still proceed.
        try {
            startForegroundNotification();
        } catch (Throwable e) {
            Logger.exception(TAG, "startForeground error ", e);
        }
        init();
        boolean isAutoPlay = false;
        int playCotentType = 1;
        // Under START_STICKY the system may restart the service with a null intent, which falls
        // back to no auto-play and type 1.
        if (intent != null) {
            isAutoPlay = intent.getBooleanExtra("isAutoPlay", false);
            playCotentType = intent.getIntExtra("autoPlayType", 1);
        }
        Logger.info(TAG, "init Try to connect Remote Play Service and AutoPlay is : "
                + isAutoPlay);
        final boolean autoPlay = isAutoPlay;
        final int autoPlayType = playCotentType;
        // With no remote service yet, init-finished, the CONNECTED status and resuming all wait
        // for the asynchronous callback.
        if (RemoteServiceConnection.getInstance().getService() == null) {
            Logger.info(TAG, "onStartCommand remote onBound 0");
            RemoteServiceConnection.getInstance().bind(App.getApplication(), new BaseServiceConnection.ConnectCallback() {
                @Override
                public void onConnected() {
                    Logger.info(TAG, "onStartCommand remote onBound 1");
                    // Called before status becomes CONNECTED, so sendInitFinished still sees the
                    // earlier BINDING or REBINDING and sends.
                    sendInitFinished();
                    status = ConnectStatus.CONNECTED;
                    if (autoPlay) {
                        continuePlay(autoPlayType);// 恢复播放
                    }
                }
            });
            // After 5000 ms, if status is still not CONNECTED and the remote link is still
            // CONNECTING, its state is forced to NO_CONNECTION and a new connect is made with a
            // null callback.
            EventBus.getInstance().postDelayed(5000, new EventBus.Task() {
                @Override
                public void call() {
                    if (status != ConnectStatus.CONNECTED && RemoteServiceConnection.getInstance().getState() == BaseServiceConnection.State.CONNECTING) {
                        // 5秒后如果还没连接上，重置连接
                        Logger.info(TAG, "RemoteService未连接成功，强制主进程重连");
                        RemoteServiceConnection.getInstance().setState(BaseServiceConnection.State.NO_CONNECTION);
                        RemoteServiceConnection.getInstance().connect(App.getApplication(), null);
                    }
                }
            });
        } else {
            // The remote service is already present, so init-finished and resuming happen at once;
            // the status is left as it is.
            Logger.info(TAG, "onStartCommand remote onBound 2");
            sendInitFinished();
            if (autoPlay) {
                continuePlay(playCotentType);// 恢复播放
            }
        }
        App.getInstance().onPlayBackGroundMusic(intent);
        checkPowerWakeLock();
        Logger.info(TAG, "onStartCommand");
        // Asks the system to recreate the service after it is killed, with a null intent.
        return START_STICKY;
    }

    private enum ConnectStatus {
        NO_CONNECT, BINDING, CONNECTED, DISCONNECTED, REBINDING;
    }

    /**
     * On a local bind, status becomes CONNECTED only if the remote link is already CONNECTED;
     * otherwise BINDING, leaving the remote callback in onStartCommand to set CONNECTED.
     */
    private static class MainServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info("MainService", "KwServiceConnection MainService isConnected: " + status.name());
            if (RemoteServiceConnection.getInstance().getState() == BaseServiceConnection.State.CONNECTED) {
                status = ConnectStatus.CONNECTED;
            } else {
                status = ConnectStatus.BINDING;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            status = ConnectStatus.DISCONNECTED;
            Logger.info("MainService", "KwServiceConnection MainService onServiceDisconnected");
        }
    }

    private void checkPowerWakeLock() {
        boolean wakeLockSupport = DeviceUtils2.supportPowerWakeLock();
        Logger.info(TAG, "[checkPowerWakeLock] supportPowerWakeLock : " + wakeLockSupport);
        // wakeLockAcquiring stops a second task from being queued while one is pending; the worker
        // checks again under the lock.
        if (wakeLockSupport && !wakeLockAcquiring && wakeLock == null) {
            wakeLockAcquiring = true;
            KwThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (MainService.this) {
                        if (wakeLock == null && !destroyed) {
                            try {
                                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                                // Inside the Runnable, this refers to the anonymous class, so the
                                // tag is its class name.
                                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
                                // Not reference-counted, so one release frees the lock however
                                // many times acquire ran.
                                wakeLock.setReferenceCounted(false);
                                // Acquired with no timeout, so it is held until onDestroy releases
                                // it.
                                wakeLock.acquire();
                            } catch (Exception e) {
                                // A failure leaves the field null, so the next onStartCommand
                                // tries again.
                                wakeLock = null;
                            }
                        }
                    }
                    // Cleared outside the lock after each attempt, whether or not a wake lock was
                    // taken.
                    wakeLockAcquiring = false;
                }
            });
        }
    }
}

/*
 * Background music-playback service that wires the app core to the binder created by its parent
 * class. onCreate runs the parent's onCreate first, which creates the binder, and only then
 * initHandlers, which casts that binder, attaches the core's play provider and registers three
 * play managers the first time, stores the service in RemoteServiceHolder and initialises each
 * manager with the core handler. Native libraries load afterwards on a pool thread. onDestroy
 * releases the binder implementation and stops the cache downloader.
 */
package cn.zenrevik.service.remote;

import logging.Logger;

import android.content.Intent;

import cn.zenrevik.base.thread.KwThreadPool;
import cn.zenrevik.base.util.NativeLibLoader;
import cn.zenrevik.base.utils.KpkUtil;
import cn.zenrevik.unkeep.service.downloader.CacheDownloader;

import playback.FmPlayManager;
import playback.OnlinePlayManager;

import core.AppCore;

import app.remote.RemoteServiceHolder;

/**
 * 远端音乐播放服务
 */
public class RemoteService extends RemoteServiceWrap {

    private static int threadPriority;
    /**
     * The same object as the parent's binder, kept here once initHandlers has configured it;
     * non-null means the handler and managers are already attached.
     */
    private AIDLPlayContentInterfaceImp playContentInterfaceImp;


    private void initHandlers() {
        Logger.log(tag(), "initHandlers");
        final AppCore core = AppCore.INSTANCE;
        // Core setup must come before its download dir, play provider and handler are read below.
        core.init();
        CacheDownloader.setDownloadDir(core.getDownloadDir());

        // Handler and managers are attached only the first time a binder is taken. Key 1 maps to
        // the online manager, 4 to the audiobook's online manager and 5 to the FM manager.
        if (playContentInterfaceImp == null) {
            playContentInterfaceImp = (AIDLPlayContentInterfaceImp) getIBinder();
            playContentInterfaceImp.setHandler(core.getPlayProvider());
            //添加播放管理器
            playContentInterfaceImp.addPlayManager(1, OnlinePlayManager.getInstance());
            playContentInterfaceImp.addPlayManager(4, OnlinePlayManager.getBookInstance());
            playContentInterfaceImp.addPlayManager(5, FmPlayManager.getInstance());
        }
        //保持Service实例
        RemoteServiceHolder.INSTANCE.setRemoteService(this);
        //初始化播放器
        OnlinePlayManager.getInstance().init(core.getHandler());
        OnlinePlayManager.getBookInstance().init(core.getHandler());
        FmPlayManager.getInstance().init(core.getHandler());
    }

    public static void setThreadPriority(int threadPriority) {
        RemoteService.threadPriority = threadPriority;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(tag(), "onCreate start");

        initHandlers();

        KpkUtil.init();
        // Loading happens off the calling thread, so onCreate returns before the libraries are
        // loaded and code that uses them cannot assume they are ready yet.
        KwThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                NativeLibLoader.loadAll();
                NativeLibLoader.load("kwekey");
                NativeLibLoader.load("p2p");
            }
        });

        Logger.log(tag(), "onCreate invoked");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(tag(), "onDestroy invoked");
        if (playContentInterfaceImp != null) {
            playContentInterfaceImp.release();
            playContentInterfaceImp = null;
        }
        CacheDownloader.stop();
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.log(tag(), "onRebind invoked");
        super.onRebind(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(tag(), "onStartCommand flags: " + flags + "  startId: " + startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Uses the runtime class name, so for a PlayService instance it yields "[Service]
     * PlayService".
     */
    protected String tag() {
        return "[Service] " + this.getClass().getSimpleName();
    }
}

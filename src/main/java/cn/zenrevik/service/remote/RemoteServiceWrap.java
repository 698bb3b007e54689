/*
 * Base service that owns the binder returned from onBind: onCreate creates the
 * AIDLPlayContentInterfaceImp only when none exists yet and records this service in a static field
 * read by getInstance.
 */
package cn.zenrevik.service.remote;

import logging.Logger;

import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import cn.zenrevik.service.BaseService;

public class RemoteServiceWrap extends BaseService {

    /**
     * Null until the first onCreate; each later onCreate overwrites it with the newest service.
     */
    private static RemoteServiceWrap instance;
    private AIDLPlayContentInterfaceImp   playContentInterface;

    public static RemoteServiceWrap getInstance() {
        return instance;
    }

    public IBinder getIBinder() {
        return playContentInterface;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder built in onCreate, which the service lifecycle runs before any bind.
        return getIBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (playContentInterface == null) {
            Logger.log("RemoteService", "playContentInterface create");
            playContentInterface = new AIDLPlayContentInterfaceImp();// 实现远程方法
        }
        RemoteServiceWrap.instance = this;
    }

}

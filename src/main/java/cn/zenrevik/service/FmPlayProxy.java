/*
 * FM-specific play proxy built on AbsPlayProxy. playFm converts the FMContent and maps the base
 * play result to SUCCESS or TOOFAST. getRemoteInterface wraps the remote play-content interface in
 * a reused RemotePlayService attached under delegate id 5. handleError reconnects to the remote
 * service at most once every three seconds. The failure hooks report FM errors to FM_LISTENER
 * observers.
 */
package cn.zenrevik.service;

import android.os.DeadObjectException;
import android.os.RemoteException;

import logging.Logger;

import remote.RemotePlayService;

import cn.zenrevik.application.App;
import cn.zenrevik.base.bean.fm.FMContent;
import cn.zenrevik.base.util.ContentConverter;
import cn.zenrevik.service.remote.AIDLPlayContentInterface;
import cn.zenrevik.unkeep.service.remote.RemoteServiceConnection;

import event.EventBus;
import event.EventKeys;
import message.MessageHandler;

import app.player.FmListener;

/**
 * 封装FM播放对外接口
 */
public final class FmPlayProxy extends AbsPlayProxy {

    private static final String TAG = FmPlayProxy.class.getSimpleName();

    /**
     * Time of the last reconnect attempt. Its starting value of 0 means the first error always
     * reconnects.
     */
    private long lastConnectTime = 0;

    protected FmPlayProxy(MessageHandler handler) {
        super(handler);
    }

    public PlayDelegate.Status getStatus() {
        return super.getDelegateStatus();
    }

    public ErrorCode playFm(FMContent fmContent) {
        Logger.i(TAG, "play " + fmContent);
        boolean play = super.play(ContentConverter.toPlayContent(fmContent));
        // A false result from the base play becomes TOOFAST. NOCOPYRIGHT is never returned here.
        return play ? ErrorCode.SUCCESS : ErrorCode.TOOFAST;
    }

    @Override
    protected void handleError(Throwable throwable, BaseServiceConnection.ConnectCallback callback) {
        if (throwable == null) {
            Logger.w(TAG, "no exception, try to connect remote service");
        } else if (throwable instanceof DeadObjectException) {
            Logger.w(TAG, "remote object dead, try to connect remote service");
        } else if (throwable instanceof RemoteException) {
            Logger.w(TAG, "remote exception： " + throwable.getMessage());
        } else {
            Logger.w(TAG, "other exception： " + throwable.getMessage());
        }
        long now = System.currentTimeMillis();
        // Example: an error at 10000 ms reconnects, one at 12000 ms is skipped because the gap is
        // 2000, and one at 13001 ms reconnects. A skipped attempt drops its callback.
        if ((now - lastConnectTime) > 3000) {
            Logger.i(TAG, "do connect remote service");
            lastConnectTime = now;
            RemoteServiceConnection.getInstance().connect(App.getApplication(), callback);
            Logger.i(TAG, "do connect remote service finish");
        } else {
            Logger.i(TAG, "last connect time: " + lastConnectTime + " now: " + now);
        }
    }

    @Override
    protected int getDelegateId() {
        return 5;
    }

    private RemotePlayService playerHelper;

    @Override
    protected RemotePlayService getRemoteInterface() {
        AIDLPlayContentInterface fm = RemoteServiceConnection.getInstance().getPlayContentInterface();
        // Returns null without starting a connection itself.
        if (fm == null) {
            Logger.w(TAG, "remote interface is null, try to connect remote service");
            return null;
        }
        // Created once and reused. It is re-attached on every call so that it follows the current
        // remote interface.
        if (playerHelper == null){
            playerHelper = new RemotePlayService();
        }
        playerHelper.attach(fm, getDelegateId());
        return playerHelper;
    }

    @Override
    protected void onPlayFailed() {
        // Sends PLAYER_ERROR to FM listeners. onNoRemoteFailed sends PLAYER_NOT_CONNECTED, so
        // listeners can tell the two failures apart.
        EventBus.getInstance().notifyListeners(EventKeys.FM_LISTENER, new EventBus.EventCallback<FmListener>() {
            @Override
            public void call() {
                ob.onFmError(PlayDelegate.ErrorCode.PLAYER_ERROR);
            }
        });
    }

    @Override
    protected void onNoRemoteFailed() {
        EventBus.getInstance().notifyListeners(EventKeys.FM_LISTENER, new EventBus.EventCallback<FmListener>() {
            @Override
            public void call() {
                ob.onFmError(PlayDelegate.ErrorCode.PLAYER_NOT_CONNECTED);
            }
        });
    }

    public enum ErrorCode {
        SUCCESS,
        NOCOPYRIGHT,
        TOOFAST
    }
}

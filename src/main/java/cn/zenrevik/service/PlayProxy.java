package cn.zenrevik.service;

import android.os.DeadObjectException;
import android.os.RemoteException;

import cn.zenrevik.application.App;
import cn.zenrevik.service.remote.AIDLPlayContentInterface;
import cn.zenrevik.unkeep.service.remote.RemoteServiceConnection;
import logging.Logger;
import message.MessageHandler;
import remote.RemotePlayService;

/**
 * A player's side of the play service: the song player (player type 1), or the audiobook player
 * (type 4). Every call goes to the remote player of its type, reconnecting to it when it is gone.
 */
public final class PlayProxy extends AbsPlayProxy {

    public static final String TAG = PlayProxy.class.getSimpleName();

    /** The song player's states; ordinals 0 to 4 as the play service reports them. */
    public enum Status {
        INIT, PLAYING, BUFFERING, PAUSE, STOP
    }

    private final int delegateId;
    private long lastConnectTime = 0;
    private RemotePlayService playerHelper;

    PlayProxy(MessageHandler handler) {
        this(handler, 1);
    }

    public PlayProxy(MessageHandler handler, int delegateId) {
        super(handler);
        this.delegateId = delegateId;
    }

    /** The song player's state, as the play service reports it. */
    public Status getStatus() {
        PlayDelegate.Status status = getDelegateStatus();
        return status == null ? Status.INIT : Status.values()[status.ordinal()];
    }

    @Override
    protected void handleError(Throwable throwable, BaseServiceConnection.ConnectCallback callback) {
        if (throwable instanceof DeadObjectException) {
            Logger.w(TAG, "remote object dead, try to connect remote service");
        } else if (throwable instanceof RemoteException) {
            Logger.w(TAG, "remote exception： " + throwable.getMessage());
        } else if (throwable != null) {
            Logger.w(TAG, "other exception： " + throwable.getMessage());
        }
        // As the FM proxy: at most one reconnect every 3000 ms.
        long now = System.currentTimeMillis();
        if (now - lastConnectTime > 3000) {
            lastConnectTime = now;
            RemoteServiceConnection.getInstance().connect(App.getApplication(), callback);
        }
    }

    @Override
    protected int getDelegateId() {
        return delegateId;
    }

    @Override
    protected RemotePlayService getRemoteInterface() {
        AIDLPlayContentInterface remote = RemoteServiceConnection.getInstance().getPlayContentInterface();
        if (remote == null) {
            Logger.w(TAG, "remote interface is null, try to connect remote service");
            return null;
        }
        if (playerHelper == null) {
            playerHelper = new RemotePlayService();
        }
        playerHelper.attach(remote, getDelegateId());
        return playerHelper;
    }

    @Override
    protected void onPlayFailed() {
        notifyDelegate(PlayDelegate.ErrorCode.PLAYER_ERROR);
    }

    @Override
    protected void onNoRemoteFailed() {
        notifyDelegate(PlayDelegate.ErrorCode.PLAYER_NOT_CONNECTED);
    }

    /** The player's delegate (PlayControlImpl for songs) hears the failure as a play error. */
    private void notifyDelegate(PlayDelegate.ErrorCode code) {
        Logger.w(TAG, "play failed: " + code);
        playerHolder.onFailed(getDelegateId(), code.ordinal(), null);
    }
}

/*
 * Keeps one shared binding to the remote play service. connect binds through the base class, the
 * binder callbacks set or clear the play interface, and disconnect clears it and then unbinds, so
 * readers get null whenever no binding is live.
 */
package cn.zenrevik.unkeep.service.remote;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import cn.zenrevik.service.BaseServiceConnection;
import cn.zenrevik.service.remote.AIDLPlayContentInterface;

/**
 * The app's connection to the remote play service: binds it and keeps its play interface while
 * connected (null otherwise).
 */
public final class RemoteServiceConnection extends BaseServiceConnection {

    private static final RemoteServiceConnection INSTANCE = new RemoteServiceConnection();

    /**
     * Volatile, so a value written by a binder callback is seen at once by callers reading on
     * other threads.
     */
    private volatile AIDLPlayContentInterface service;

    private RemoteServiceConnection() {
    }

    public static RemoteServiceConnection getInstance() {
        return INSTANCE;
    }

    public AIDLPlayContentInterface getService() {
        return service;
    }

    public AIDLPlayContentInterface getPlayContentInterface() {
        return service;
    }

    /** Binds the service; callback hears when it is connected. */
    public void connect(Context context, ConnectCallback callback) {
        bind(context, callback);
    }

    public void disconnect(Context context) {
        // Cleared before unbinding because Android does not call onServiceDisconnected for an
        // unbind the app asks for itself.
        service = null;
        unbind(context);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Set before the base class handles the connection, so anything that base step triggers
        // already sees the interface.
        service = AIDLPlayContentInterface.Stub.asInterface(iBinder);
        super.onServiceConnected(componentName, iBinder);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        service = null;
        super.onServiceDisconnected(componentName);
    }
}

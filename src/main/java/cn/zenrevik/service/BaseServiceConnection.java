/*
 * Abstract ServiceConnection that tracks bind state and queues ConnectCallbacks until the system
 * reports a connection. bindService queues the callback and then either waits, fires the queue at
 * once, or starts a bind. onServiceConnected marks the state connected and drains the queue.
 * unbind and onServiceDisconnected reset the state to NO_CONNECTION.
 */
package cn.zenrevik.service;

import logging.Logger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.zenrevik.service.remote.RemoteService;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseServiceConnection implements ServiceConnection {

    private State state = State.NO_CONNECTION;
    private final List<ConnectCallback> callbacks = new ArrayList<>();

    public interface ConnectCallback {
        void onConnected();
    }

    /**
     * Static, so it is shared by every instance. It is set on each bind attempt and nothing in
     * this class clears it.
     */
    protected static boolean binding = false;

    public void bind(Context context, ConnectCallback callback) {
        bindService(context, RemoteService.class, callback);
    }

    public void bindService(Context context, Class<? extends BaseService> clazz, ConnectCallback callback) {
        Logger.i("[Service] BaseServiceConnection", "bind " + clazz.getSimpleName() + " state " + state);
        if (callback != null) {
            callbacks.add(callback);
        }
        // CONNECTING blocks a new bind. When CONNECTED, the queued callbacks fire at once and
        // are then cleared.
        if (state == State.CONNECTING) {
            return;
        }
        if (state == State.CONNECTED) {
            notifyConnected();
            return;
        }

        binding = true;
        // Set before calling bindService, so a second bind made while waiting only queues its
        // callback.
        state = State.CONNECTING;
        Intent intent = new Intent(context, clazz);
        try {
            // If bindService returns false or throws, the state stays CONNECTING. Later binds then
            // only queue callbacks until setState or unbind resets it.
            boolean bindSuccess = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            Logger.d("[Service] BaseServiceConnection", "bindSuccess :" + bindSuccess + ",this:" + this);
        } catch (Throwable t) {
            Logger.e("[Service] BaseServiceConnection", "bind.bindService.Exception", t);
        }
    }

    public State getState(){
        return state;
    }

    public void setState(State state){
        this.state = state;
    }

    public void unbind(Context context) {
        if (state == State.NO_CONNECTION) {
            Logger.d("[Service] BaseServiceConnection", "不用unbind NO_CONNECTION");
            return;
        }
        Logger.d("[Service] BaseServiceConnection", "unbind state : " + this.state.name());
        // Reset before unbinding, so even if unbindService throws, a later bind starts fresh.
        // Queued callbacks are not cleared here.
        state = State.NO_CONNECTION;
        try {
            context.unbindService(this);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        state = State.CONNECTED;
        notifyConnected();
    }

    private void notifyConnected() {
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).onConnected();
        }
        // Clearing the queue makes each callback fire only once.
        callbacks.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Queued callbacks are kept and not called. The next bind starts a new connection attempt.
        state = State.NO_CONNECTION;
    }

    public enum State {
        NO_CONNECTION,
        CONNECTED,
        CONNECTING,
    }

}

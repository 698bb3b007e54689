package cn.zenrevik.service;

import android.os.RemoteException;

import cn.zenrevik.service.remote.ContentPlayDelegate;
import logging.Logger;

/**
 * Passes what a player reports to the content delegate of its play manager. Until a delegate is
 * set, or when the delegate's listener is gone, events are dropped.
 */
public class PlayStateNotifier {
    private static final String TAG = "PlayStateNotifier";

    private volatile ContentPlayDelegate delegate;
    /** Whether the current play has started, and whether it waits for data; PlayTask keeps them. */
    volatile boolean started;
    volatile boolean buffering;

    public void setDelegate(ContentPlayDelegate delegate) {
        this.delegate = delegate;
    }

    interface Event {
        void send(ContentPlayDelegate delegate) throws RemoteException;
    }

    void deliver(Event event) {
        ContentPlayDelegate d = delegate;
        if (d == null) {
            return;
        }
        try {
            event.send(d);
        } catch (RemoteException | RuntimeException e) {
            Logger.warn(TAG, "event not delivered: " + e.getMessage());
        }
    }
}

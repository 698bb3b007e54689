/*
 * Handler that holds its listener only through a weak reference and forwards each message to it,
 * dropping messages once the listener has been collected.
 */
package app.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    /**
     * The creator must keep a strong reference to the listener, or delivery stops once it is
     * garbage collected.
     */
    private WeakReference<MessageListener> listenerRef;

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    public WeakHandler(MessageListener listener) {
        listenerRef = new WeakReference<MessageListener>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener listener = listenerRef.get();
        if (listener != null) {
            listener.handleMessage(msg);
        }
    }

}

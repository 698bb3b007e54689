package message;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named worker thread with a Handler, on which a module runs its work and delivers its results.
 */
public class MessageHandler {

    private final Handler handler;

    public MessageHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }
}

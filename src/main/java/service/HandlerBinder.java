package service;

import android.os.Handler;

/** The main-thread handler that the app binds at start, for service code that posts to it. */
public final class HandlerBinder {

    private static volatile Handler handler;

    private HandlerBinder() {
    }

    public static void bind(Handler mainHandler) {
        handler = mainHandler;
    }

    public static Handler get() {
        return handler;
    }
}

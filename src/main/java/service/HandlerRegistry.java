package service;

import android.os.Handler;

/** The main-thread handler that the app registers at start, for service code that posts to it. */
public final class HandlerRegistry {

    private static volatile Handler handler;

    private HandlerRegistry() {
    }

    public static void register(Handler mainHandler) {
        handler = mainHandler;
    }

    public static Handler get() {
        return handler;
    }
}

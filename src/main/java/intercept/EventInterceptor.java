package intercept;

/**
 * Holds the screen that currently takes key events before the rest of the app; null when none.
 */
public final class EventInterceptor {
    private static volatile Object interceptor;

    private EventInterceptor() {
    }

    public static void setInterceptor(Object target) {
        interceptor = target;
    }

    public static Object getInterceptor() {
        return interceptor;
    }
}

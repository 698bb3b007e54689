package registry;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which content service implementation serves the app. This build has one content type,
 * 0, served by the default implementations, so {@link #createInstance} offers no alternative.
 */
public final class RequestRegistry {

    /** Told the chosen content type, at once when added. */
    public interface TypeCallback {
        void onTypeResolved(int chosenType);
    }

    private static final List<TypeCallback> callbacks = new ArrayList<>();
    private static final int chosenType = 0;

    private RequestRegistry() {
    }

    public static void addTypeCallback(TypeCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        callback.onTypeResolved(chosenType);
    }

    /** The implementation of api registered for type; null when the default one is to be used. */
    public static <T> T createInstance(int type, Class<T> api) {
        return null;
    }
}

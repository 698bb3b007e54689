package listeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The PlayListeners of the app. The list may be iterated while listeners are added.
 */
public final class PlayListenerRegistry {

    private PlayListenerRegistry() {
    }

    public static final class ListenerHolder {
        private static final List<PlayListener> LISTENERS = new CopyOnWriteArrayList<>();

        private ListenerHolder() {
        }

        public static void register(PlayListener listener) {
            if (listener != null && !LISTENERS.contains(listener)) {
                LISTENERS.add(listener);
            }
        }

        public static List<PlayListener> getListeners() {
            return LISTENERS;
        }
    }
}

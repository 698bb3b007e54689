package screen;

import app.ui.EventSubscriber;
import event.EventBus;

/**
 * Registers a page as an event subscriber while its view lives.
 */
public final class SubscriberRegistry {

    private SubscriberRegistry() {
    }

    public static void register(EventSubscriber subscriber) {
        EventBus.register(subscriber);
    }

    public static void unregister(EventSubscriber subscriber) {
        EventBus.unregister(subscriber);
    }
}

/*
 * Holds one message key, the same object as EventKeys.QUKU_ITEM_OBSERVER.
 */
package keys;

import event.EventKeys;

public final class MessageKeys {
    public static final EventKeys QUKU_ITEM = EventKeys.QUKU_ITEM_OBSERVER;

    private MessageKeys() {
    }
}

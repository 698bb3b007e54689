/*
 * Names EventKeys.QUKU_ITEM_OBSERVER as QUKU_ITEM; both refer to the same key object.
 */
package msgtype;

import event.EventKeys;

public final class ListenerTypes {
    public static final EventKeys QUKU_ITEM = EventKeys.QUKU_ITEM_OBSERVER;

    private ListenerTypes() {
    }
}

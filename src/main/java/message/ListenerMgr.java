/*
 * Gives COLLECTION_CHANGE_8 as a second name for the same EventKeys.QUKU_ITEM_OBSERVER key object.
 */
package message;

import event.EventKeys;

public final class ListenerMgr {
    public static final EventKeys COLLECTION_CHANGE_8 = EventKeys.QUKU_ITEM_OBSERVER;

    private ListenerMgr() {
    }
}

/*
 * Exposes the shared item-observer key under a selection-change name.
 */
package events;

import event.EventKeys;

public final class QukuEventKeys {
    public static final EventKeys ITEM_SELECTION_CHANGED = EventKeys.QUKU_ITEM_OBSERVER;

    private QukuEventKeys() {
    }
}

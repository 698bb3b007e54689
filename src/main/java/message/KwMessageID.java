/*
 * Holds MSG_CLEAR_CACHE, a new EventKeys object of its own, shared with no other key.
 */
package message;

import event.EventKeys;

public final class KwMessageID {
    public static final EventKeys MSG_CLEAR_CACHE = new EventKeys();

    private KwMessageID() {
    }
}

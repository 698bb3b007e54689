/*
 * Exposes LOGIN as an alias of EventKeys.USER_INFO; both refer to one key object.
 */
package messaging;

import event.EventKeys;

public final class CoreEventKeys {
    public static final EventKeys LOGIN = EventKeys.USER_INFO;

    private CoreEventKeys() {
    }
}

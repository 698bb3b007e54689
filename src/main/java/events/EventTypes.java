/*
 * Holds one event key that is created here rather than reused from EventKeys.
 */
package events;

import event.EventKeys;

public final class EventTypes {
    public static final EventKeys HOME_EVENT = new EventKeys();

    private EventTypes() {
    }
}

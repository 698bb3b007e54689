/*
 * Holds FM_PROGRAM, a new key of its own, and LYRICS, an alias of EventKeys.LYRIC_OBSERVER.
 */
package modules;

import event.EventKeys;

public final class ModuleEventKeys {
    public static final EventKeys FM_PROGRAM = new EventKeys();
    public static final EventKeys LYRICS = EventKeys.LYRIC_OBSERVER;

    private ModuleEventKeys() {
    }
}

/*
 * Gives the now-playing page's observers names of their own; each one is an existing key, so
 * listeners registered under either name share it.
 */
package appevent;

import event.EventKeys;
import keys.ObserverKeys;
import message.MessageIds;

/**
 * Keys of the now-playing page's observers.
 */
public final class AppObserverKeys {
    public static final EventKeys OBSERVER_LYRICS = EventKeys.LYRIC_OBSERVER;
    public static final EventKeys OBSERVER_SKIN = EventKeys.SKIN_CHANGED;
    public static final EventKeys OBSERVER_SUPERSOUND = MessageIds.SUPER_SOUND;
    public static final EventKeys OBSERVER_KARAOKE_CONFIG = ObserverKeys.KARAOKE_CONFIG;

    private AppObserverKeys() {
    }
}

package keys;

import event.EventKeys;

/**
 * Observer keys of the player pages; those that carry the same listeners as an EventKeys key are
 * that key.
 */
public final class ObserverKeys {
    public static final EventKeys KARAOKE_CONFIG = new EventKeys();
    public static final EventKeys LIST_SELECT = new EventKeys();
    public static final EventKeys OBSERVER_CACHE = EventKeys.DOWNLOAD;
    public static final EventKeys OBSERVER_LIST = EventKeys.MUSIC_LIST;
    public static final EventKeys OBSERVER_PLAYCONTROL = EventKeys.PLAY_CONTROL;
    public static final EventKeys QUKU_ITEM = EventKeys.QUKU_ITEM_OBSERVER;
    public static final EventKeys SONGLIST_COLLECT = EventKeys.QUKU_ITEM_OBSERVER;
    public static final EventKeys SKIN = EventKeys.SKIN_CHANGED;
    public static final EventKeys SKIN_MANAGER = EventKeys.SKIN_CHANGED;
    public static final EventKeys THEME = EventKeys.SKIN_CHANGED;

    private ObserverKeys() {
    }
}

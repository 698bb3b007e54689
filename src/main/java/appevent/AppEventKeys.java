package appevent;

import event.EventKeys;

/**
 * App-level event keys; those that carry the same listeners as an EventKeys key are that key.
 */
public final class AppEventKeys {
    public static final EventKeys APP_MODE = EventKeys.SKIN_CHANGED;
    public static final EventKeys RECORD = EventKeys.SKIN_CHANGED;
    public static final EventKeys SHARE_RESULT = EventKeys.SHARE_RESULT;
    public static final EventKeys EVENT_PLAYER_PLAY_NEW_MUSIC = EventKeys.QUKU_ITEM_OBSERVER;
    public static final EventKeys EVENT_SCAN_LOCAL_MUSIC_FINISH = EventKeys.LOCAL_LIST;

    private AppEventKeys() {
    }
}

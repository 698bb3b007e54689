package observer;

import event.EventKeys;

/**
 * Event keys of the local music scan, the play state timer and library items.
 */
public final class ObserverIds {
    /** Local lists were rescanned (ScanListener). */
    public static final EventKeys SCAN = EventKeys.LOCAL_LIST;
    /** A local list was updated (PlaylistUpdateListener). */
    public static final EventKeys PLAYLIST_UPDATE = EventKeys.LOCAL_LIST;
    /** The periodic tick that play pages refresh on (TimerListener). */
    public static final EventKeys PLAY_STATE = EventKeys.TIMER_TICK;
    /** A library item was collected or changed (QukuItemListener). */
    public static final EventKeys QUKU_ITEM_CHANGED = EventKeys.QUKU_ITEM_OBSERVER;

    private ObserverIds() {
    }
}

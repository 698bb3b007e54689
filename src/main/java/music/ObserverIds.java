package music;

import event.EventKeys;

/**
 * Event key of the local music lists.
 */
public final class ObserverIds {
    public static final EventKeys LOCAL_MUSIC = EventKeys.LOCAL_LIST;

    private ObserverIds() {
    }
}

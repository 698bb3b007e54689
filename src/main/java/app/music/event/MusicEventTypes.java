package app.music.event;

import event.EventKeys;

/**
 * Event keys of the music settings.
 */
public final class MusicEventTypes {
    /** The personal recommendation switch was turned on or off. */
    public static final EventKeys RECOMMEND_OPEN_CHANGED = EventKeys.RECOMMEND_SWITCH;

    private MusicEventTypes() {
    }
}

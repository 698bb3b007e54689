package localmusic;

import event.EventKeys;

/**
 * EventBus keys of local music.
 */
public final class LocalMusicKeys {

    /** The local lists changed; ScanListener observers hear it when a scan or an update ends. */
    public static final EventKeys LOCAL_MUSIC_CHANGED = EventKeys.LOCAL_LIST;

    private LocalMusicKeys() {
    }
}

package tasks;

import android.util.SparseArray;

import source.SourceHandler;

/** The download handlers of special sources, by source type (DownloadCore asks for type 5). */
public final class SourceHandlers {

    private static final SparseArray<SourceHandler> HANDLERS = new SparseArray<>();

    private SourceHandlers() {
    }

    public static synchronized void register(int sourceType, SourceHandler handler) {
        HANDLERS.put(sourceType, handler);
    }

    /** The handler of the source type, or null when none is registered. */
    public static synchronized SourceHandler get(int sourceType) {
        return HANDLERS.get(sourceType);
    }
}

package tasks;

import android.util.SparseArray;

import source.ChapterSourceHandler;
import source.SourceHandler;

/** The download handlers of special sources, by source type (DownloadCore asks for type 5: chapters). */
public final class SourceHandlers {

    private static final SparseArray<SourceHandler> HANDLERS = new SparseArray<>();

    static {
        HANDLERS.put(5, new ChapterSourceHandler());
    }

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

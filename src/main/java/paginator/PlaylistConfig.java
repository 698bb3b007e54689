package paginator;

import task.Cancelable;

/**
 * How the play list is paged in: who loads a page, how big a page is, how close to the end of the
 * loaded songs the next page is asked for, which session it belongs to, and from which song on.
 */
public class PlaylistConfig {

    /** Loads one page of songs into the play list and reports through the callback. */
    public interface Loader {
        /** May return null when the load cannot be cancelled. */
        Cancelable load(int pageIndex, int pageSize, Callback callback);

        interface Callback {
            void onSuccess(int pageIndex, int added, int total, boolean append);

            void onFailure(int pageIndex, int code, String message);
        }
    }

    private final Loader loader;
    private final int pageSize;
    private final int triggerThreshold;
    private final String sessionId;
    private final int startOffset;

    public PlaylistConfig(Loader loader, int pageSize, int triggerThreshold, String sessionId, int startOffset) {
        this.loader = loader;
        this.pageSize = pageSize;
        this.triggerThreshold = triggerThreshold;
        this.sessionId = sessionId;
        this.startOffset = startOffset;
    }

    public Loader getLoader() {
        return loader;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTriggerThreshold() {
        return triggerThreshold;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getStartOffset() {
        return startOffset;
    }

    /** The page the list goes on from, as PlaylistPaginationUtils stores it: the start offset. */
    public int getNextPage() {
        return startOffset;
    }
}

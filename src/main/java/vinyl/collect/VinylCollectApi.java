/*
 * A static facade that logs each call at error level and hands album collect edits and
 * collected-album fetches to a single VinylCollectorImpl. That instance is created when the class
 * loads and is shared by all callers.
 */
package vinyl.collect;

import logging.DebugLog;
import api.CollectParams;
import api.CollectResult;
import callback.QualityViewHolder;

import cn.zenrevik.open.VinylCollectAction;

import collector.VinylCollector;
import collector.VinylCollectorImpl;

public class VinylCollectApi {

    private static VinylCollector delegate = new VinylCollectorImpl();

    /**
     * Returns whatever the delegate returns, passing albumId, action and params through unchanged.
     */
    public static CollectResult editAlbumCollect(String albumId, VinylCollectAction action, CollectParams params) {
        DebugLog.e("VinylCollectApi", "editVinylAlbumCollectFunction");
        return delegate.editAlbumCollect(albumId, action, params);
    }

    public static CollectResult fetchCollectedAlbums(QualityViewHolder holder) {
        DebugLog.e("VinylCollectApi", "fetchCollectedAlbumList");
        return delegate.fetchCollectedAlbums(holder);
    }
}

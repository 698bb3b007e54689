package collector;

import api.CollectParams;
import api.CollectResult;
import callback.QualityViewHolder;
import cn.zenrevik.open.VinylCollectAction;

/**
 * The user's vinyl album collection on the app's server.
 */
public interface VinylCollector {

    /** Collects, uncollects or checks the album; the answer is whether it is collected then. */
    CollectResult editAlbumCollect(String albumId, VinylCollectAction action, CollectParams params);

    CollectResult fetchCollectedAlbums(QualityViewHolder holder);
}

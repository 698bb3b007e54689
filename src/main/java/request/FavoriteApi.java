package request;

import cn.zenrevik.mod.quku.QukuRequestState;
import favorite.FavoriteList;

/**
 * The favorites requests' callback.
 */
public interface FavoriteApi {

    interface Listener {
        /**
         * @param list the page of favorites on SUCCESS, else null
         */
        void onFavoritesResult(QukuRequestState state, String message, FavoriteList list);
    }
}

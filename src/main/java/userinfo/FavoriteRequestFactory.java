/*
 * Builds a favorites request for a type, group and page, reporting to the given listener.
 */
package userinfo;

import request.FavoriteApi;
import request.H5Reporter;

import cn.zenrevik.open.FavoriteType;

public interface FavoriteRequestFactory {
    H5Reporter<FavoriteApi.Listener> createRequest(FavoriteType type, int groupId, int pageIndex, FavoriteApi.Listener callback);
}

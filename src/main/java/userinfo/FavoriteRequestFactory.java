package userinfo;

import api.ApiRequest;
import api.FavoriteApi;

import cn.zenrevik.open.FavoriteType;

/**
 * Builds a favorites request for one type, group and page index, reporting results through
 * callback.
 */
public interface FavoriteRequestFactory {
    ApiRequest createRequest(FavoriteType type, int groupId, int pageIndex, FavoriteApi.Callback callback);
}

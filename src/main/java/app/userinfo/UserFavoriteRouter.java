/*
 * Forwards favorite requests to the FavoriteRequestFactory for the current content type. The
 * registry supplies a new delegate each time it reports a type change.
 */
package app.userinfo;

import request.H5Reporter;
import request.FavoriteApi;

import cn.zenrevik.open.FavoriteType;

import registry.RequestRegistry;

import userinfo.FavoriteRequestFactory;

import logging.Logger;

public class UserFavoriteRouter implements FavoriteRequestFactory {
    /**
     * Assigned only by onContentTypeChanged, on each content-type callback.
     */
    private FavoriteRequestFactory contentApi;

    public UserFavoriteRouter() {
        // Registering here makes the delegate follow every later content-type change.
        RequestRegistry.addTypeCallback(contentType -> onContentTypeChanged(contentType));
    }

    // Uses the favorite API registered for the content type, falling back to the HTTP fetcher.
    private void onContentTypeChanged(int contentType) {
        contentApi = RequestRegistry.createInstance(contentType, FavoriteRequestFactory.class);
        if (contentApi == null) {
            contentApi = new UserFavoriteFetcher();
        }
        Logger.info("UserFavoriteMgrImp", "ContentTypeMgr -> UserFavoriteMgrImp-contentAPI:" + contentApi);
    }

    @Override
    public H5Reporter<FavoriteApi.Listener> createRequest(FavoriteType type, int page, int size, FavoriteApi.Listener callback) {
        // Each request goes to the delegate current at call time, so requests made around a type
        // change may use different factories.
        return contentApi.createRequest(type, page, size, callback);
    }
}

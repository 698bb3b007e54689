package fmfav;

import api.FmApi;
import parser.ParserFactory;

/**
 * The user's FM favourites on the app's server: adding, removing and asking whether a station is
 * one. The data answered is whether the station is a favourite now; for a removal, whether it
 * was removed (PlayerStateManager stores the inverse).
 */
public final class FmFavoriteApi {

    private FmFavoriteApi() {
    }

    public static void addFavorite(String fmId, FmApi.Callback<Boolean> callback) {
        FmApi.get("/api/fm/favorite/add", FmApi.query("id", fmId), ParserFactory::readBoolean, callback);
    }

    public static void removeFavorite(String fmId, FmApi.Callback<Boolean> callback) {
        FmApi.get("/api/fm/favorite/remove", FmApi.query("id", fmId), ParserFactory::readBoolean, callback);
    }

    public static void queryFavorite(String fmId, FmApi.Callback<Boolean> callback) {
        FmApi.get("/api/fm/favorite/query", FmApi.query("id", fmId), ParserFactory::readBoolean, callback);
    }
}

package cn.zenrevik.base.util;

import cn.zenrevik.application.App;

/**
 * The one setting that names the app's server: the system property {@value #PROPERTY}, or
 * {@value #DEFAULT_SERVER_URL} when it is not set. Every address the app calls is built on it.
 */
public final class UrlConfig {
    public static final String PROPERTY = "kwmusiccar.server.url";
    public static final String DEFAULT_SERVER_URL = "http://localhost:8080";

    private UrlConfig() {
    }

    /** The server's base address, without a trailing slash. */
    public static String getServerUrl() {
        String url = System.getProperty(PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_SERVER_URL;
        }
        url = url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /** The server's address for path, which starts with a slash. */
    public static String url(String path) {
        return getServerUrl() + path;
    }

    public static String getPrivacyUrl() {
        return url("/h5/privacy.html");
    }

    public static String getUserPartyInfosListUrl() {
        return url("/h5/party_infos.html");
    }

    // The basic mode's requests (BasicModeRequestParam): the addresses end where the query starts.

    public static String getPackageName() {
        return App.getApplication().getPackageName();
    }

    public static String getProxyBaseUrl() {
        return url("/api/proxy");
    }

    public static String getSongProxyHost() {
        return url("/api/songUrl?");
    }

    /** The same song address, asking the server for any source that matches the song. */
    public static String getAnyMatchSongProxyHost() {
        return url("/api/songUrl?anymatch=1&");
    }

    public static String getCommonRequestUrl() {
        return url("/api/common?");
    }
}

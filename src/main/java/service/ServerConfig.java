package service;

import android.text.TextUtils;

import cn.zenrevik.base.util.UrlConfig;

/**
 * The servers the application starts with. The app talks to one server, named by the setting of
 * UrlConfig; a non-empty first address given here replaces it, and empty ones keep it.
 */
public class ServerConfig {

    public static void setServers(String server, String backupServer, String logServer) {
        if (!TextUtils.isEmpty(server)) {
            System.setProperty(UrlConfig.PROPERTY, server);
        }
    }
}

/*
 * Static access point for background services: a lazily built download controller, plus settings
 * and config singletons fetched on each call.
 */
package app.services;

import app.config.Config;
import config.ConfigManager;
import app.download.DownloadController;
import app.download.DownloadTaskManager;
import app.settings.Settings;
import app.settings.SettingsManager;

/**
 * 提供一些后台服务
 */
public class Services {

    private static volatile DownloadController engine; // 下载引擎

    private static Object lock = new Object();

    // 获取下载引擎
    public static DownloadController getEngine() {
        // Double-checked locking on a volatile field. The field is assigned only after init()
        // returns, so later readers get an initialised controller, and only one instance is ever
        // created.
        if (null == engine) {
            synchronized (lock) {
                if (null == engine) {
                    DownloadController created = new DownloadTaskManager();
                    created.init();
                    engine = created;
                }
            }
        }

        return engine;
    }

    /**
     * 获取设置接口
     */
    public static Settings getSettings() {
        return SettingsManager.getInstance();
    }

    /**
     * 获取配置接口
     */
    public static Config getConfig() {
        return ConfigManager.getInstance();
    }
}

/*
 * Keeps one shared instance, made when the class loads, that owns a single reporter of ad events
 * and hands that same reporter out from its getter.
 */
package a7;

import cn.zenrevik.mod.ad.tencent.log.reporter.ITencentAdReporter;
import cn.zenrevik.mod.ad.tencent.log.reporter.TencentAdReporter;

/**
 * Holds the reporter of the Tencent ad network's events.
 */
public final class AdManager {

    public static final AdManager instance = new AdManager();

    private final ITencentAdReporter tencentReporter = new TencentAdReporter();

    private AdManager() {
    }

    public ITencentAdReporter getTencentReporter() {
        return tencentReporter;
    }
}

package adconfig;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import adrequest.AdRequester;
import cn.zenrevik.mod.ad.base.AdType;

/**
 * Which launch-screen ad sources are on. A source is on once the ad service answers its load with
 * an ad; until then, and whenever it answers with none, it is off.
 */
public final class AdConfig {

    public static final AdConfig INSTANCE = new AdConfig();

    /** Ad service position ids of the sources, after those of the page positions. */
    private static final int POSITION_BASE = 100;

    private static final Set<AdType> enabled = ConcurrentHashMap.newKeySet();

    private AdConfig() {
    }

    public void load(AdType type) {
        AdRequester.fetch(POSITION_BASE + type.ordinal(), result -> {
            if (result != null && result.isOk() && result.getData() != null) {
                enabled.add(type);
            } else {
                enabled.remove(type);
            }
        });
    }

    public static boolean isEnabled(AdType type) {
        return type != null && enabled.contains(type);
    }
}

/*
 * Sends one PATCH_LOADED statistics event whose CONFIG_ID parameter is the loaded configuration's
 * id written in decimal.
 */
package hotfix;

import stats.StatisticsHelper;

/**
 * Reports which patch configuration was loaded.
 */
public final class PatchStats {

    private PatchStats() {
    }

    public static void recordConfigId(long configId) {
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "CONFIG_ID", String.valueOf(configId));
        StatisticsHelper.report("PATCH_LOADED", sb.toString());
    }
}

/*
 * Builds a statistics parameter string that holds only the event's enum name and passes it to
 * StatisticsHelper.
 */
package cn.zenrevik.mod.ad.tencent.log.reporter;

import s6.TencentAdItem;
import stats.StatisticsHelper;

/**
 * Sends image ad events as "AD_TENCENT" reports.
 */
public class TencentAdReporter implements ITencentAdReporter {

    @Override
    public void reportImageEvent(ImageAdEvent event, TencentAdItem item) {
        // A null event or item sends no report.
        if (event == null || item == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        StatisticsHelper.appendParam(sb, "EVENT", event.name());
        StatisticsHelper.report("AD_TENCENT", sb.toString());
    }
}

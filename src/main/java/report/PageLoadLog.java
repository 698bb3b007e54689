/*
 * Builds one PAGE_LOAD stats entry: a Builder gathers the page name, cost, load count, optional
 * resource id and named stages, and send turns them into a field string through LogUtils and adds
 * it to StatsCollector.
 */
package report;

import java.util.LinkedHashMap;
import java.util.Map;

import logutil.LogUtils;
import stats.StatsCollector;

/**
 * How long a page took to load: total cost, stage costs, how often it was loaded, and the
 * resource it showed.
 */
public final class PageLoadLog {

    private PageLoadLog() {
    }

    public static final class Builder {
        private final String pageName;
        private long cost;
        private int loadCount;
        /**
         * -1 means no resource id and makes build leave RID out, so a real id of -1 can never be
         * logged.
         */
        private long resourceId = -1;
        /**
         * LinkedHashMap writes stages in the order they were first added; adding a stage name
         * again replaces its cost without moving it.
         */
        private final Map<String, Long> stages = new LinkedHashMap<>();

        public Builder(String pageName) {
            this.pageName = pageName;
        }

        public Builder setCost(long cost) {
            this.cost = cost;
            return this;
        }

        public Builder setLoadCount(int loadCount) {
            this.loadCount = loadCount;
            return this;
        }

        public Builder setResourceId(long resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder addStage(String stage, long cost) {
            stages.put(stage, cost);
            return this;
        }

        /**
         * Fields come out in a fixed order: PAGE, COST, LOAD_COUNT, the optional RID, then one
         * STAGE_ field per stage, so stage "net" with cost 120 becomes STAGE_net with "120".
         */
        String build() {
            StringBuilder sb = new StringBuilder();
            LogUtils.appendField(sb, "PAGE", pageName);
            LogUtils.appendField(sb, "COST", String.valueOf(cost));
            LogUtils.appendField(sb, "LOAD_COUNT", String.valueOf(loadCount));
            if (resourceId != -1) {
                LogUtils.appendField(sb, "RID", String.valueOf(resourceId));
            }
            for (Map.Entry<String, Long> stage : stages.entrySet()) {
                LogUtils.appendField(sb, "STAGE_" + stage.getKey(), String.valueOf(stage.getValue()));
            }
            return sb.toString();
        }
    }

    public static void send(Builder builder) {
        if (builder != null) {
            StatsCollector.add("PAGE_LOAD", builder.build());
        }
    }
}

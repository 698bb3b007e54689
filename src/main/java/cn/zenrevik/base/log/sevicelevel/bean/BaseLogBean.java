package cn.zenrevik.base.log.sevicelevel.bean;

import logutil.LogUtils;

/**
 * A log entry: key() names it, toLogString() gives its fields as "|KEY:value", starting with the
 * key and the time it was made.
 */
public abstract class BaseLogBean {

    private final long time = System.currentTimeMillis();

    public abstract String key();

    public String toLogString() {
        StringBuilder builder = new StringBuilder();
        LogUtils.appendField(builder, "ACT", key());
        LogUtils.appendField(builder, "TIME", String.valueOf(time));
        return builder.toString();
    }
}

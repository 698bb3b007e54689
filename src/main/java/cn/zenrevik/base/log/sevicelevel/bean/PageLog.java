/*
 * Turns one page enter or leave into a PAGE_LOG report line. All fields are fixed in the
 * constructor. getContent starts from the parent's content and appends TYPE, NAME, PSRC and
 * SCHEME, then TIME and DUR for a leave.
 */
package cn.zenrevik.base.log.sevicelevel.bean;

import logutil.LogUtils;

/**
 * Entering or leaving a named page. A leave carries the time of leaving and the stay in ms.
 */
public class PageLog extends ServiceLevelLogBean {

    public enum LogType {
        PageIn, PageOut
    }

    private final LogType type;
    private final String pageName;
    private final String path;
    private final String schemeKey;
    private final long time;
    private final long duration;

    public PageLog(LogType type, String pageName, String path, String schemeKey, long time, long duration) {
        this.type = type;
        this.pageName = pageName;
        this.path = path;
        this.schemeKey = schemeKey;
        this.time = time;
        this.duration = duration;
    }

    @Override
    public String getLogType() {
        return "PAGE_LOG";
    }

    @Override
    public String getContent() {
        StringBuilder sb = new StringBuilder(super.getContent());
        // A null type still writes the TYPE key, handing a null value to appendField.
        LogUtils.appendField(sb, "TYPE", type == null ? null : type.name());
        LogUtils.appendField(sb, "NAME", pageName);
        LogUtils.appendField(sb, "PSRC", path);
        LogUtils.appendField(sb, "SCHEME", schemeKey);
        // A PageIn drops the time and duration it was built with, so callers may pass 0 for both.
        if (type == LogType.PageOut) {
            LogUtils.appendField(sb, "TIME", String.valueOf(time));
            LogUtils.appendField(sb, "DUR", String.valueOf(duration));
        }
        return sb.toString();
    }
}

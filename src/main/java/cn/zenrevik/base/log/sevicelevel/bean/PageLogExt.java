/*
 * Turns one enter or leave of an item page into a PAGE_LOG report line, the same log type as
 * PageLog but with page type and item fields. getContent appends after the parent's content in a
 * fixed order: TYPE, PSRC, page_id, the optional item fields, SCHEME and, for a leave, DUR.
 */
package cn.zenrevik.base.log.sevicelevel.bean;

import logutil.LogUtils;

/**
 * Entering or leaving a page that shows one item (id and name) of a page type. A leave carries
 * the stay in ms.
 */
public class PageLogExt extends ServiceLevelLogBean {

    public enum LogType {
        PageIn, PageOut
    }

    private final LogType type;
    private final String path;
    private final String pageType;
    private final String id;
    private final String name;
    private final long duration;
    private final String schemeKey;

    public PageLogExt(LogType type, String path, String pageType, String id, String name, long duration,
                      String schemeKey) {
        this.type = type;
        this.path = path;
        this.pageType = pageType;
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.schemeKey = schemeKey;
    }

    @Override
    public String getLogType() {
        return "PAGE_LOG";
    }

    @Override
    public String getContent() {
        StringBuilder sb = new StringBuilder(super.getContent());
        LogUtils.appendField(sb, "TYPE", type == null ? null : type.name());
        LogUtils.appendField(sb, "PSRC", path);
        LogUtils.appendField(sb, "page_id", pageType);
        // Item id and name are left out entirely when null or empty, rather than written as empty
        // fields.
        if (id != null && !id.isEmpty()) {
            LogUtils.appendField(sb, "elem_id", id);
        }
        if (name != null && !name.isEmpty()) {
            LogUtils.appendField(sb, "elem_name", name);
        }
        LogUtils.appendField(sb, "SCHEME", schemeKey);
        // Only a PageOut carries DUR; unlike PageLog, no leave time is written.
        if (type == LogType.PageOut) {
            LogUtils.appendField(sb, "DUR", String.valueOf(duration));
        }
        return sb.toString();
    }
}

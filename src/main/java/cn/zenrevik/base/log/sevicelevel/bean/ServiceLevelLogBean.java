package cn.zenrevik.base.log.sevicelevel.bean;

/**
 * A report for the statistics service: its log type and its content line of "|KEY:value" fields.
 * Subclasses add their fields after super.getContent().
 */
public abstract class ServiceLevelLogBean {

    public abstract String getLogType();

    public String getContent() {
        return "";
    }
}

package trackerevent;

import cn.zenrevik.base.log.sevicelevel.bean.ServiceLevelLogBean;

/**
 * A report made by a tracker (such as ScrollStatistics), ready to send.
 */
public class TrackerEvent extends ServiceLevelLogBean {

    private final String logType;
    private final String content;

    public TrackerEvent(String logType, String content) {
        this.logType = logType;
        this.content = content;
    }

    @Override
    public String getLogType() {
        return logType;
    }

    @Override
    public String getContent() {
        return super.getContent() + content;
    }
}

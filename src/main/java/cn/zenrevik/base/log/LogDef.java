package cn.zenrevik.base.log;

public final class LogDef {

    private LogDef() {
    }

    /** Log types of the reports that name theirs with name(). */
    public enum LogType {
        RD_FAVOR_MUSIC, RD_FAVOR_MUSIC_LOCAL, RD_UNFAVOR_MUSIC, H5_START, KWH5_LOG
    }
}

package cn.zenrevik.base.log.sevicelevel.bean;

/**
 * Kinds of the pay-for-songs ("music bag") report.
 */
public class MusicBagLog {
    public enum LogType {
        PagePaySuccess
    }
}

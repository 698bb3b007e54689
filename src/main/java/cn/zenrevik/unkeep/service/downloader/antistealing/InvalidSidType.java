package cn.zenrevik.unkeep.service.downloader.antistealing;

/**
 * Why the server refused a play link's session: the sid was rejected, or the yid was. The ordinal
 * is passed on to AntiStealing_InvalidSid.
 */
public enum InvalidSidType {
    SAME_SID,
    INVALID_YID
}

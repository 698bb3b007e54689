package cn.zenrevik.base.http.ok;

/**
 * The listener call that a {@link ResponseCallback} notification turns into.
 */
public enum NotifyType {
    NOTIFY_STATUS,
    NOTIFY_START,
    NOTIFY_PROGRESS,
    NOTIFY_FINISH,
    NOTIFY_FAILED
}

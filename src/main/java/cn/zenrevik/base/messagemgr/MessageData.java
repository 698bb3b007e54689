package cn.zenrevik.base.messagemgr;

/**
 * Marker of the observers that the MessageManager keeps under a message type.
 */
public interface MessageData {
}

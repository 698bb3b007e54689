package ctmessage;

import app.message.MessageType;
import cn.zenrevik.base.messagemgr.BaseMessageType;

/**
 * The audiobook player's message types, on the same channels that MessageBus's callers use.
 */
public final class CtMessageKeys {
    public static final BaseMessageType PLAY_CONTROL = MessageType.PLAYLIST;
    public static final BaseMessageType SUBSCRIBE = MessageType.CACHE;

    private CtMessageKeys() {
    }
}

package player;

import cn.zenrevik.base.messagemgr.BaseMessageType;

/**
 * Message types of the player.
 */
public class PlayerMessageType extends BaseMessageType {
    public static final PlayerMessageType PLAY_PROGRESS = new PlayerMessageType();
}

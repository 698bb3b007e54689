/*
 * Message-type constants, each a distinct BaseMessageType instance. Every id comes from the base
 * class, except PLAY_PROGRESS, which reuses the player's progress id.
 */
package app.message;

import cn.zenrevik.base.messagemgr.BaseMessageType;

import player.PlayerMessageType;

public class MessageType extends BaseMessageType {
    public static MessageType LOGIN = new MessageType();
    public static MessageType LOGOUT = new MessageType();
    public static MessageType PLAYER_START = new MessageType();
    public static MessageType PLAYER_STOP = new MessageType();
    public static MessageType DOWNLOAD = new MessageType();
    public static MessageType NETWORK_CHANGE = new MessageType();
    // 与播放器的进度消息共用同一个 id
    public static MessageType PLAY_PROGRESS = new MessageType() {
        @Override
        public int getId() {
            return PlayerMessageType.PLAY_PROGRESS.getId();
        }
    };
    public static MessageType SONG_CHANGE = new MessageType();
    public static MessageType LYRIC_UPDATE = new MessageType();
    public static MessageType VOLUME_CHANGE = new MessageType();
    public static MessageType SEARCH = new MessageType();
    public static MessageType ERROR = new MessageType();
    public static MessageType UPDATE = new MessageType();
    public static MessageType SETTINGS = new MessageType();
    public static MessageType PLAYLIST = new MessageType();
    public static MessageType CACHE = new MessageType();
    public static MessageType EXIT = new MessageType();

    /**
     * The protected constructor limits new types to subclasses and this package, as the anonymous
     * PLAY_PROGRESS subclass needs.
     */
    protected MessageType() {
    }
}

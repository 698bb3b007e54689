/*
 * Gives two existing event keys second names; each constant is the very same key object.
 */
package event;

public final class MessageTypes {
    public static final EventKeys QUKU_ITEM = EventKeys.QUKU_ITEM_OBSERVER;
    public static final EventKeys SUPER_SOUND = message.MessageIds.SUPER_SOUND;

    private MessageTypes() {
    }
}

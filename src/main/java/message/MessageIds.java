package message;

import event.EventKeys;

public final class MessageIds {
    public static final EventKeys PAY_SWITCH_INFO = new EventKeys();
    public static final EventKeys SUPER_SOUND = new EventKeys();
    /** The personalised-recommend switch, which its observers hear on EventKeys.RECOMMEND_SWITCH. */
    public static final EventKeys VIP_LISTENER = EventKeys.RECOMMEND_SWITCH;

    private MessageIds() {
    }
}

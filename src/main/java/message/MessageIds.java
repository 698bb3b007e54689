package message;

import event.EventKeys;

public final class MessageIds {
    public static final EventKeys PAY_SWITCH_INFO = new EventKeys();
    public static final EventKeys SUPER_SOUND = new EventKeys();
    public static final EventKeys VIP_LISTENER = new EventKeys();

    private MessageIds() {
    }
}

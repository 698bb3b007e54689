package payment;

import event.EventKeys;
import message.MessageIds;

/**
 * Event keys of the pay switches.
 */
public final class PayEvents {

    /** The pay switch info has come (PaySwitchUtil posts it). */
    public static final EventKeys PAY_SWITCH_INFO = MessageIds.PAY_SWITCH_INFO;

    private PayEvents() {
    }
}

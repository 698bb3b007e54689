/*
 * Re-exports the recommendation switch key so callers in this package can reach it.
 */
package events;

import event.EventKeys;

public final class SettingEvents {
    public static final EventKeys RECOMMEND_SWITCH = EventKeys.RECOMMEND_SWITCH;

    private SettingEvents() {
    }
}

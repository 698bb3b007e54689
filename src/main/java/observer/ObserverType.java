package observer;

import event.EventKeys;

public final class ObserverType {
    public static final EventKeys RECORD = EventKeys.SKIN_CHANGED;

    private ObserverType() {
    }
}

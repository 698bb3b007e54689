package event;

/**
 * Names of the operation events sent to the statistics service.
 */
public final class EventNames {

    static final String CLOUD_PLAY = "click_CloudDriver_Play";

    private EventNames() {
    }

    /** The event that the current play-from-cloud click reports. */
    public static String currentEventName() {
        return CLOUD_PLAY;
    }
}

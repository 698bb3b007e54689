package playcontrol;

/**
 * What to do instead when a resumed play service is no longer paused.
 */
public interface ActionCallback {
    void invoke();
}

package app.fm;

/**
 * The player bar of the main screen in the vertical layout, as MainActivity drives it.
 */
public interface MainDelegate {

    void applyDeepStyle(boolean isDeepStyle);

    void setSoundEffectVisibility(int visibility);

    void setVisibility(int visibility);

    /** The plain bar has no content apart from itself: setVisibility alone shows and hides it. */
    default void setContentVisibility(int visibility) {
    }

    /** Told when the main screen becomes active or inactive; the bar follows the player alone. */
    default void setActive(boolean active) {
    }

    void release();
}

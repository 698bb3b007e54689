package app.fm;

/**
 * The player bar of the main screen in the vertical layout, as MainActivity drives it.
 */
public interface MainDelegate {

    void applyDeepStyle(boolean isDeepStyle);

    void setSoundEffectVisibility(int visibility);

    void setVisibility(int visibility);

    /** The bar's content shows and hides with the bar unless the bar does more. */
    default void setContentVisibility(int visibility) {
        setVisibility(visibility);
    }

    /** Told when the main screen becomes active or inactive; the bar follows the player alone. */
    default void setActive(boolean active) {
    }

    void release();
}

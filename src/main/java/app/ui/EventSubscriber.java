package app.ui;

/**
 * A page that registers itself with EventBus.register(this) for its view's lifetime.
 */
public interface EventSubscriber {

    /** Told when the skin (day or night) changes; pages that restyle themselves override it. */
    default void onSkinChanged() {
    }
}

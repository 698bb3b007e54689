package app.ui;

/**
 * A page that registers itself with EventBus.register(this) for its view's lifetime.
 */
public interface EventSubscriber {
}

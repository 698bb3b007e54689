package app.listener;

/**
 * Marker of every listener that the EventBus attaches under an EventKeys key. It declares nothing,
 * so a listener interface with one method stays usable as a lambda.
 */
public interface BaseListener {
}

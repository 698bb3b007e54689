package api;

import task.Cancelable;

/**
 * A started collect request; cancelling it drops its outcome.
 */
public interface CollectResult extends Cancelable {
}

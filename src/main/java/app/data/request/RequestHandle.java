package app.data.request;

import task.Cancelable;

/**
 * A started remote music request that can be called off.
 */
public interface RequestHandle extends Cancelable {
}

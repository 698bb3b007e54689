/*
 * Marker interface joining BaseListener and LifecycleListener into one type; it adds no methods.
 */
package app.player;

import app.lifecycle.LifecycleListener;
import app.listener.BaseListener;

public interface CompositeListener extends BaseListener, LifecycleListener {
}

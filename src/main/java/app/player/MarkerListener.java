package app.player;

import app.listener.BaseListener;

/**
 * Declares no methods; only the BaseListener contract applies to implementers.
 */
public interface MarkerListener extends BaseListener {
}

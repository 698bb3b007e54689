/*
 * VinylManager dispatches refresh through this type whenever its collected-album cache changes.
 */
package vinyl;

import app.listener.BaseListener;

public interface VinylRefreshListener extends BaseListener {
    void refresh();
}

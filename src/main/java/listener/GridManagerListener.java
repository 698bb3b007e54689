/*
 * Implements the grid layout manager's callback interface and keeps the manager it was built with.
 */
package listener;

import cn.zenrevik.kwmusiccar.ui.view.KwGridLayoutManager;

public final class GridManagerListener
        implements KwGridLayoutManager.ManagerCallback {
    public final KwGridLayoutManager manager;

    public GridManagerListener(final KwGridLayoutManager manager) {
        this.manager = manager;
    }
}

/*
 * Implements the linear layout manager's callback interface and keeps the manager it was built
 * with.
 */
package listener;

import cn.zenrevik.kwmusiccar.ui.view.KwLinearLayoutManager;

public final class LinearManagerListener
        implements KwLinearLayoutManager.ManagerCallback {
    public final KwLinearLayoutManager manager;

    public LinearManagerListener(final KwLinearLayoutManager manager) {
        this.manager = manager;
    }
}

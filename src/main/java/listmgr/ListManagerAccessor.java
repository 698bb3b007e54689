package listmgr;

import account.PlayerManager;
import cn.zenrevik.mod.list.IListMgr;

/**
 * The app's song list manager, for screens outside the player.
 */
public final class ListManagerAccessor {

    private ListManagerAccessor() {
    }

    public static IListMgr getListMgr() {
        return PlayerManager.getListManager();
    }
}

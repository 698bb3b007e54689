package recentchapter;

import androidx.annotation.Nullable;

import cn.zenrevik.bean.RecentBean;
import cn.zenrevik.mod.playcontrol.PlayerState;

/**
 * A recently played chapter with the player's state for it: INIT unless the player is on that
 * chapter.
 */
public class ChapterResponse {
    private final PlayerState.Status status;
    @Nullable
    private final RecentBean recentBean;

    public ChapterResponse(PlayerState.Status status, @Nullable RecentBean recentBean) {
        this.status = status;
        this.recentBean = recentBean;
    }

    public PlayerState.Status getStatus() {
        return status;
    }

    @Nullable
    public RecentBean getRecentBean() {
        return recentBean;
    }

    /** The recent entry, as the responses' listeners read it. */
    @Nullable
    public RecentBean getData() {
        return recentBean;
    }
}

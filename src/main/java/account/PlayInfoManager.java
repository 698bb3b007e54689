package account;

/**
 * Facts about the next plays that their callers record: the rid of the radio song now playing,
 * and the reason flag of the next play request (3: replayed in a lower quality on a weak network).
 */
public final class PlayInfoManager {
    private static final PlayInfoManager INSTANCE = new PlayInfoManager();

    private volatile long rid;
    private volatile int flag;

    private PlayInfoManager() {
    }

    public static PlayInfoManager getInstance() {
        return INSTANCE;
    }

    public void updateRid(long rid) {
        this.rid = rid;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}

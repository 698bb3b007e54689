package app.vip;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The songs the user bought one by one, by rid, and whether the user's pay state was refreshed
 * since (vipFlag). Nothing is bought until a purchase is recorded.
 */
public final class MusicStoreManager {
    private static final MusicStoreManager INSTANCE = new MusicStoreManager();

    private final Set<Long> purchased = Collections.synchronizedSet(new HashSet<Long>());
    private volatile boolean vipFlag;

    private MusicStoreManager() {
    }

    public static MusicStoreManager getInstance() {
        return INSTANCE;
    }

    public boolean isPurchased(long rid) {
        return purchased.contains(rid);
    }

    public boolean hasBought(long rid) {
        return isPurchased(rid);
    }

    public boolean contains(long rid) {
        return isPurchased(rid);
    }

    public boolean getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }
}

package app.player.api;

/**
 * Resource lifecycle contract: prepare, clear and release, plus current network info.
 */
public interface ResourceHolder {
    void prepare();

    NetworkInfoData getNetworkInfo();

    void clear();

    void release();
}

package app.player.api;

/**
 * Resource lifecycle contract: attach, refresh and release, plus current network info.
 */
public interface ResourceHolder {
    void attach();

    NetworkInfoData fetchNetworkInfoImmediate();

    void fetchNetworkInfo();

    void release();
}

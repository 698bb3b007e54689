package app.player.api;

/**
 * Told when the active network differs from the last one reported.
 */
public interface NetworkStateListener {
    void onNetworkChanged(NetworkInfoData info);
}

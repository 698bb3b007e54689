package sdklogin;

/**
 * Hears the car account SDK's service connect and disconnect.
 */
public interface ConnectListener {
    void onConnectChanged(boolean connected);
}

package startup;

import account.PlayerManager;

/**
 * What the main screen starts once it is created: the start-up settings are fetched from the
 * server, and StartUpConfigMgr posts them when they arrive.
 */
public class StartupInitializer {

    public static final StartupInitializer INSTANCE = new StartupInitializer();

    public void init() {
        PlayerManager.getConfigMgr().refresh();
    }
}

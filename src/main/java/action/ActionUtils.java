package action;

/**
 * Launch intents that other apps send to start or drive playback.
 */
public final class ActionUtils {

    private static final String[] DIRECT_ACTIONS = {
            "cn.zenrevik.kwmusicauto.action.STARTAPP",
            "cn.zenrevik.kwmusicauto.action.PLAY_MUSIC",
            "cn.zenrevik.kwmusicauto.action.SEARCH_MUSIC",
            "cn.zenrevik.kwmusicauto.action.vip.PLAY_ALL_MUSIC",
    };

    private ActionUtils() {
    }

    /** True for an action that asks the app to act at once, so the next page opens without delay. */
    public static boolean isDirectAction(String action) {
        if (action == null) {
            return false;
        }
        for (String direct : DIRECT_ACTIONS) {
            if (direct.equals(action)) {
                return true;
            }
        }
        return false;
    }
}

package action;

import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import event.EventBus;
import event.EventKeys;
import navigation.NavManager;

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

    /**
     * Hands an outside command to the pages listening under EventKeys.ACTION (MainFragment):
     * action 0 album, 1 song, 2 song list, 3 billboard, 4 artist; type 0 opens the page and plays,
     * 1 only plays, 2 only opens. Delivered later on the main thread, so it reaches a page created
     * meanwhile.
     */
    public static void postAction(long id, int type, int action, int resIdx) {
        EventBus.getInstance().asyncNotify(EventKeys.ACTION, new EventBus.EventCallback<ActionListener>() {
            @Override
            public void call() {
                ob.onAction(id, type, action, resIdx);
            }
        });
    }

    /**
     * Acts on the launch intent that the welcome screen hands to the main screen: PLAY_MUSIC with
     * "id", "type", "action" and "resIdx" extras posts that action, SEARCH_MUSIC with a "key"
     * extra opens the search page for it, and a content uri opens the page it names. A handled
     * intent loses its action and data, so a later resume does not repeat it.
     */
    public static boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        Uri data = intent.getData();
        if ("cn.zenrevik.kwmusicauto.action.PLAY_MUSIC".equals(action) && intent.hasExtra("id")) {
            postAction(intent.getLongExtra("id", 0), intent.getIntExtra("type", 0),
                    intent.getIntExtra("action", 0), intent.getIntExtra("resIdx", 0));
        } else if ("cn.zenrevik.kwmusicauto.action.SEARCH_MUSIC".equals(action) && intent.hasExtra("key")) {
            Map<String, String> params = new HashMap<>();
            params.put("key", URLEncoder.encode(intent.getStringExtra("key")));
            params.put("key_autoS_play", intent.getBooleanExtra("key_autoS_play", false) + "");
            NavManager.navigateToUri(Uri.parse("content://cn.zenrevik.kwmusiccar.ui.fragment.SearchFragment/"
                    + URLEncoder.encode(new JSONObject(params).toString())));
        } else if (data != null && "content".equals(data.getScheme())) {
            NavManager.navigateToUri(data);
        } else {
            return false;
        }
        intent.setAction(null);
        intent.setData(null);
        return true;
    }
}

package media;

import android.content.Context;
import android.content.Intent;

import cn.zenrevik.application.App;
import cn.zenrevik.mod.mediaSession.KwMediaSessionService;

/**
 * The app's media session for the car's media controls; release ends it when the app exits.
 */
public final class MediaHelper {
    private static final MediaHelper INSTANCE = new MediaHelper();

    private MediaHelper() {
    }

    public static MediaHelper getInstance() {
        return INSTANCE;
    }

    /** Releases the media session and stops its service. */
    public void release() {
        KwMediaSessionService service = KwMediaSessionService.getInstance();
        if (service != null) {
            service.release();
        }
        Context context = App.getApplication();
        context.stopService(new Intent(context, KwMediaSessionService.class));
    }
}

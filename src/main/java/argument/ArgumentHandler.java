package argument;

import android.os.Bundle;

/**
 * Consumes the one-time arguments of a result page once its first load has started: the autoplay
 * flags are dropped from the page's arguments, so a page view rebuilt later (back navigation)
 * does not start playback again.
 */
public final class ArgumentHandler {

    private ArgumentHandler() {
    }

    public static void handle(Bundle args) {
        if (args == null) {
            return;
        }
        args.remove("key_autoS_play");
        args.remove("key_autoS_play_insert");
    }
}

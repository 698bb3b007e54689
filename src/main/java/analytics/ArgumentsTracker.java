package analytics;

import android.os.Bundle;

import logging.Logger;

/**
 * Logs the arguments a page was opened with, so a report can be traced to its source.
 */
public final class ArgumentsTracker {

    private ArgumentsTracker() {
    }

    public static void track(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String key : arguments.keySet()) {
            sb.append(key).append('=').append(arguments.get(key)).append(' ');
        }
        Logger.debug("ArgumentsTracker", sb.toString());
    }
}

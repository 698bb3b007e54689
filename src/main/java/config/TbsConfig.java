package config;

import java.util.Collections;
import java.util.Set;

/**
 * How the X5 web engine starts: the channels that keep the system WebView, and whether X5 may
 * create its web views by itself. The defaults block no channel and allow it.
 */
public class TbsConfig {

    public Set<String> getChannelBlacklist() {
        return Collections.emptySet();
    }

    public boolean isAutoCreateEnabled() {
        return true;
    }
}

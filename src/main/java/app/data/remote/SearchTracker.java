/*
 * Declares search-recording hooks keyed by keyword, with an on/off switch via setEnabled.
 */
package app.data.remote;

import cn.zenrevik.base.log.SearchFrom;

public interface SearchTracker {
    void recordKeyword(String keyword);

    void recordSearch(String keyword, SearchFrom from);

    void recordResult(String keyword);

    void setEnabled(boolean enabled);
}

package callback;

import recentchapter.ChapterResponse;

/**
 * Told each recently played chapter that has data.
 */
public interface ChapterListener {
    void onChapters(ChapterResponse response);
}

package chapter;

import androidx.annotation.Nullable;

import recentchapter.ChapterResponse;

/**
 * A header view that shows a recently played chapter.
 */
public interface ChapterView {
    void bindData(@Nullable ChapterResponse response);
}

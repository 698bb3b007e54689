package cn.zenrevik.mod.lyric;

/**
 * States and shapes of the lyric module: how a download went, where the search for the current
 * song's lyrics stands, the kind of lyric text, and a play position within the lines.
 */
public final class LyricsDefine {

    private LyricsDefine() {
    }

    public enum DownloadStatus {
        BEGIN, SUCCESS, FAILED, NONE
    }

    public enum LyricsSearchStatus {
        INITIALIZATION, SEARCHING, SUCCESS, FAIL, CANCEL
    }

    /** LRC: lines with time tags; TXT: plain text without times. */
    public enum LyricsType {
        LRC, TXT
    }

    /** The line playing at a time (-1 before the first line) and how far into it, 0 to 100. */
    public static class LyricPosition {
        public int index = -1;
        public int percent;
    }
}

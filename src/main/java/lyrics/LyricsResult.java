package lyrics;

/**
 * The answer of the lyric call (/api/music/lyrics?id=song id): the song's lyric text, LRC or
 * plain.
 */
public class LyricsResult {
    private String lrc;

    public String getLrc() {
        return lrc;
    }
}

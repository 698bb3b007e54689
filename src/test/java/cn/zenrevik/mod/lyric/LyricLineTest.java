/*
 * Exercises LyricLine parsing and position lookup. Timed LRC text becomes parallel time and line
 * lists sorted by time, and untimed text becomes plain TXT lines. findPosition maps a playback
 * time to a line index and a percent through that line.
 */
package cn.zenrevik.mod.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class LyricLineTest {

    @Test
    public void lrcTagsGiveTimedLinesInTimeOrder() {
        // The title tag and the blank lines give no lines. A line with two time tags gives one
        // entry per tag, so "chorus" appears at both 1000 and 62250 ms.
        LyricLine lyric = LyricLine.parse("[ti:Song]\n[00:10.50]second\n[00:01.00][01:02.25]chorus\n\n");
        assertEquals(LyricsDefine.LyricsType.LRC, lyric.getType());
        assertEquals(Arrays.asList(1000, 10500, 62250), lyric.getTimeList());
        assertEquals(Arrays.asList("chorus", "second", "chorus"), lyric.getLines());
    }

    @Test
    public void untimedTextIsPlainAndBlankTextIsNone() {
        LyricLine lyric = LyricLine.parse("first line\n\nsecond line");
        assertEquals(LyricsDefine.LyricsType.TXT, lyric.getType());
        assertEquals(Arrays.asList("first line", "second line"), lyric.getLines());
        assertNull(LyricLine.parse("  \n"));
    }

    @Test
    public void findPositionGivesLineAndProgress() {
        LyricLine lyric = LyricLine.parse("[00:01.00]a\n[00:03.00]b\n[00:05.00]c");
        LyricsDefine.LyricPosition position = new LyricsDefine.LyricPosition();
        assertTrue(lyric.findPosition(500, position));
        // Before the first time tag there is no current line, so the index is -1 even though the
        // call succeeds.
        assertEquals(-1, position.index);
        lyric.findPosition(3500, position);
        assertEquals(1, position.index);
        assertEquals(25, position.percent);
        lyric.findPosition(9000, position);
        assertEquals(2, position.index);
        assertEquals(100, position.percent);
        // Plain text has no times, so no position can be found.
        assertFalse(LyricLine.parse("plain").findPosition(0, position));
    }
}

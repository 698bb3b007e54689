package cn.zenrevik.mod.lyric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lines of one song's lyrics with the time (ms) each line starts at, in time order.
 */
public class LyricLine {

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");

    private final List<String> lines;
    private final List<Integer> times;
    private final LyricsDefine.LyricsType type;

    public LyricLine(List<String> lines, List<Integer> times, LyricsDefine.LyricsType type) {
        this.lines = lines;
        this.times = times;
        this.type = type;
    }

    /**
     * Reads LRC text: each "[mm:ss.xx]" tag in front of a line starts that line at its time (a line
     * may carry several tags), other tags ("[ti:...]") are skipped. Text without any time tag is
     * plain text (TXT) of its non-empty lines. Blank text gives null.
     */
    public static LyricLine parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        List<long[]> order = new ArrayList<>();
        List<String> timed = new ArrayList<>();
        List<String> plain = new ArrayList<>();
        for (String raw : text.split("\\r?\\n")) {
            String line = raw.trim();
            Matcher m = TIME_TAG.matcher(line);
            int end = 0;
            List<Integer> starts = new ArrayList<>();
            while (m.find() && m.start() == end) {
                starts.add((int) (Integer.parseInt(m.group(1)) * 60000L + Math.round(Double.parseDouble(m.group(2)) * 1000)));
                end = m.end();
            }
            if (starts.isEmpty()) {
                if (!line.isEmpty() && !(line.startsWith("[") && line.endsWith("]"))) {
                    plain.add(line);
                }
                continue;
            }
            String words = line.substring(end).trim();
            for (int start : starts) {
                order.add(new long[]{start, timed.size()});
                timed.add(words);
            }
        }
        if (timed.isEmpty()) {
            return plain.isEmpty() ? null : new LyricLine(plain, new ArrayList<>(), LyricsDefine.LyricsType.TXT);
        }
        // Stable by time, so lines with the same time keep their order in the text.
        Collections.sort(order, (a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
        List<String> lines = new ArrayList<>();
        List<Integer> times = new ArrayList<>();
        for (long[] entry : order) {
            times.add((int) entry[0]);
            lines.add(timed.get((int) entry[1]));
        }
        return new LyricLine(lines, times, LyricsDefine.LyricsType.LRC);
    }

    public List<String> getLines() {
        return lines;
    }

    public List<String> getTexts() {
        return lines;
    }

    public List<Integer> getTimeList() {
        return times;
    }

    public List<Integer> getTimes() {
        return times;
    }

    public LyricsDefine.LyricsType getType() {
        return type;
    }

    /**
     * Sets position to the last line starting at or before time, and to how far time is into it
     * against the next line's start (100 on the last line). False when there are no timed lines.
     */
    public boolean findPosition(int time, LyricsDefine.LyricPosition position) {
        if (times.isEmpty()) {
            return false;
        }
        int index = -1;
        int low = 0;
        int high = times.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (times.get(mid) <= time) {
                index = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        position.index = index;
        if (index < 0) {
            position.percent = 0;
        } else if (index == times.size() - 1) {
            position.percent = 100;
        } else {
            int start = times.get(index);
            int span = times.get(index + 1) - start;
            position.percent = span <= 0 ? 100 : (int) ((time - start) * 100L / span);
        }
        return true;
    }
}

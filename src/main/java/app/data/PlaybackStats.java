/*
 * Plain mutable holder for a timestamp, a duration, and play and skip counts.
 */
package app.data;

public class PlaybackStats {
    public long timestamp;
    public int duration;
    public int playCount;
    public int skipCount;
}

package report;

/**
 * Where a customizer's playback reports go.
 */
public interface Reporter {
}

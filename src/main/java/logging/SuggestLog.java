package logging;

/**
 * A click on a search suggestion: what had been typed, the one-based row, and how many rows were
 * shown.
 */
public class SuggestLog {
    public String keyword;
    public int position;
    public int total;
}

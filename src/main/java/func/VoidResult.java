package func;

/** The result type of a callback that gives nothing back: its only value is null. */
public final class VoidResult {

    private VoidResult() {
    }
}

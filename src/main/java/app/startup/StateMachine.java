package app.startup;

/**
 * Helper of the update dialog listeners in kotlin/ and okio/, whose strings and control flow are
 * hidden. Nothing decodes here: the string helpers hand back their input or an empty string, and
 * the hidden state table is not rebuilt, so a state lookup fails (IllegalStateException) instead
 * of running the hidden flow. The listeners are created by nothing in the app.
 */
public final class StateMachine {
    public static int counter;
    public static int opaqueValue;
    public static int phase;
    public static int seed;
    public static int flags;
    public static int predicateValue;

    private StateMachine() {
    }

    private static IllegalStateException notRebuilt() {
        return new IllegalStateException("the hidden update dialog flow is not rebuilt");
    }

    public static int stateOf(String key) {
        throw notRebuilt();
    }

    public static int stateFor(String key) {
        throw notRebuilt();
    }

    public static int lookupState(String key) {
        throw notRebuilt();
    }

    public static int toState(String key) {
        throw notRebuilt();
    }

    public static int probe() {
        return counter;
    }

    public static int advance() {
        return phase;
    }

    public static int poll() {
        return flags;
    }

    /** Decodes nothing: the text is handed back as it is. */
    public static String parseValue(String encoded) {
        return encoded;
    }

    /** Decodes nothing: the text is handed back as it is. */
    public static String numberFor(String encoded) {
        return encoded;
    }

    /** Decodes nothing: the text is handed back as it is. */
    public static String decode(String encoded) {
        return encoded;
    }
}

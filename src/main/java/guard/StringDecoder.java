package guard;

/**
 * The string helper of UpdateDialogListener2, whose strings are hidden. It decodes nothing.
 */
public final class StringDecoder {
    private StringDecoder() {
    }

    /** Decodes nothing: empty. */
    public static String decode(short[] table, int offset, int length, int key) {
        return "";
    }
}

/*
 * Publishes twenty constant EventKeys objects as static fields of a class that itself extends
 * EventKeys. Each field gets its own new EventKeys() call, so no two fields reference the same
 * object, and all of them are built once, when the class is initialized.
 */
package app.music.placeholder;

import event.EventKeys;

public class SentinelHolder extends EventKeys {

    /**
     * All twenty fields come from the same no-argument constructor, so nothing set here tells one
     * field from another except which object it references.
     */
    public static final EventKeys FIRST_SENTINEL = new EventKeys();

    public static final EventKeys SECOND_SENTINEL = new EventKeys();

    public static final EventKeys THIRD_SENTINEL = new EventKeys();

    public static final EventKeys FOURTH_SENTINEL = new EventKeys();

    public static final EventKeys FIFTH_SENTINEL = new EventKeys();

    public static final EventKeys SIXTH_SENTINEL = new EventKeys();

    public static final EventKeys SEVENTH_SENTINEL = new EventKeys();

    public static final EventKeys EIGHTH_SENTINEL = new EventKeys();

    public static final EventKeys NINTH_SENTINEL = new EventKeys();

    public static final EventKeys TENTH_SENTINEL = new EventKeys();

    public static final EventKeys ELEVENTH_SENTINEL = new EventKeys();

    public static final EventKeys TWELFTH_SENTINEL = new EventKeys();

    public static final EventKeys THIRTEENTH_SENTINEL = new EventKeys();

    public static final EventKeys FOURTEENTH_SENTINEL = new EventKeys();

    public static final EventKeys FIFTEENTH_SENTINEL = new EventKeys();

    public static final EventKeys SIXTEENTH_SENTINEL = new EventKeys();

    public static final EventKeys SEVENTEENTH_SENTINEL = new EventKeys();

    public static final EventKeys EIGHTEENTH_SENTINEL = new EventKeys();

    public static final EventKeys NINETEENTH_SENTINEL = new EventKeys();

    public static final EventKeys TWENTIETH_SENTINEL = new EventKeys();
}

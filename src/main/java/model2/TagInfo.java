package model2;

/**
 * A tag of songs, as the song service describes it.
 */
public class TagInfo {
}

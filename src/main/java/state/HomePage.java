package state;

/**
 * The content of the home page as the home page request delivers it.
 */
public class HomePage {
}

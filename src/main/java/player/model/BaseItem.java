package player.model;

/**
 * Base of the list items that are loaded with parameters of type P.
 */
public class BaseItem<P> {
}

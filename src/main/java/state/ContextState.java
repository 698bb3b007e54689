package state;

/**
 * The detail of a category as the category request delivers it.
 */
public class ContextState {
}

package callback;

/**
 * A request result callback; it is a ResultCallback, so request tasks deliver to it directly.
 */
public interface DataCallback<T> extends ResultCallback<T> {
}

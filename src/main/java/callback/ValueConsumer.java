/*
 * A callback that receives one value of type T.
 */
package callback;

public interface ValueConsumer<T> {
    void accept(T value);
}

/*
 * A sequence that can return a prefix or skip leading elements by count.
 */
package app.flow;

public interface WindowedFlow<T> extends ObjectSequence<T> {
    ObjectSequence<T> take(int count);

    ObjectSequence<T> drop(int count);
}

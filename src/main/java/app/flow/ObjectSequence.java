package app.flow;

/**
 * A sequence of values, produced one by one through its iterator.
 */
public interface ObjectSequence<T> extends kotlin.sequences.Sequence<T> {
}

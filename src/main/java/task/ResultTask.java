package task;

/** A running request that gives a result of type T and can still be called off. */
public interface ResultTask<T> extends Cancelable {
}

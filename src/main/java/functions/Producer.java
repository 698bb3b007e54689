package functions;

/** Gives a value when asked, e.g. a message that is only built when it is needed. */
public interface Producer<T> {

    T invoke();
}

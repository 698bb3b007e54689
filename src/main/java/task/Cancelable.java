package task;

/**
 * A started request that can still be called off.
 */
public interface Cancelable {
    void cancel();
}

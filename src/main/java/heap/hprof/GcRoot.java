package heap.hprof;

/**
 * A GC root of a heap dump.
 */
public abstract class GcRoot {
}

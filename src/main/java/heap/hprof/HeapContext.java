package heap.hprof;

/**
 * State that the readers of one heap graph share.
 */
public class HeapContext {
}

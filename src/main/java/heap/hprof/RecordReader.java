package heap.hprof;

/**
 * Reads the body of the record that a visitor is handed.
 */
public abstract class RecordReader {
}

/*
 * Combines buffered sequential opening with random-access opening into one file contract.
 */
package heap.hprof;

public interface HeapDumpFile extends BufferOpener, SourceOpener {
}

package heap.hprof;

/**
 * One parsed record of an HPROF file.
 */
public abstract class HprofRecord {
}

/*
 * Single-method callback that is handed an HprofRecord.
 */
package heap.hprof;

public interface RecordListener {
    void accept(HprofRecord hprofRecord);
}

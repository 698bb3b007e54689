/*
 * Callback contract for walking hprof records: each call receives a record's tag, its length and a
 * RecordReader, while NULL_VISITOR exposes a shared, memberless NoOpVisitor singleton.
 */
package heap.hprof;

import java.io.IOException;

import kshark.HprofRecordTag;

public interface HprofRecordVisitor {
    public static final NoOpVisitor NULL_VISITOR = NoOpVisitor.INSTANCE;

    public static final class NoOpVisitor {
        static final NoOpVisitor INSTANCE = new NoOpVisitor();

        private NoOpVisitor() {
        }
    }

    void onRecord(HprofRecordTag hprofRecordTag, long length, RecordReader recordReader) throws IOException;
}

package kshark;

/**
 * Top-level record tags of the HPROF format.
 */
public enum HprofRecordTag {
    STRING_IN_UTF8,
    LOAD_CLASS,
    UNLOAD_CLASS,
    STACK_FRAME,
    STACK_TRACE,
    ALLOC_SITES,
    HEAP_SUMMARY,
    START_THREAD,
    END_THREAD,
    HEAP_DUMP,
    HEAP_DUMP_SEGMENT,
    HEAP_DUMP_END,
    CPU_SAMPLES,
    CONTROL_SETTINGS;
}

/*
 * Limited-free modes, count-based or time-based, each carrying a fixed integer value returned by
 * getValue.
 */
package cn.zenrevik.mod.limitfreeplay;

public enum LimitFreeType {TYPE_NUM(1), TYPE_TIME(2);

    private static final kotlin.enums.EnumEntries<LimitFreeType> $ENTRIES =
            kotlin.enums.EnumEntriesKt.enumEntries(values());
    private final int value;

    LimitFreeType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}

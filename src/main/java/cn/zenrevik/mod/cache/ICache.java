/*
 * Contract for a named, sized, checkable cache entry that can be cleared and serialized.
 */
package cn.zenrevik.mod.cache;

import java.io.Serializable;

public interface ICache extends Serializable {
    String getName();

    long getSize();

    ICache setSize(long size);

    boolean isRemovable();

    boolean isChecked();

    void setChecked(boolean checked);

    void clear();
}

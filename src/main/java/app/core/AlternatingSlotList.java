package app.core;

import java.util.Objects;

/**
 * Read-only view where element i lives at array[offset + 2*i]. With offset 1, index 2 reads slot
 * 5.
 */
public final class AlternatingSlotList extends FrozenList {
    public final transient Object[] array;
    public final transient int offset;
    public final transient int size;

    public AlternatingSlotList(Object[] array, int offset, int size) {
        this.array = array;
        this.offset = offset;
        this.size = size;
    }

    @Override // java.util.List
    public final Object get(int i) {
        // The index must lie in [0, size) before any array slot is read.
        IndexChecks.checkElementIndex(i, this.size);
        // Elements sit in every second slot of the array, starting at the offset.
        Object element = this.array[i + i + this.offset];
        // A null in a used slot throws instead of being returned.
        Objects.requireNonNull(element);
        return element;
    }

    @Override // app.core.FrozenList
    public final boolean isView() {
        return true;
    }

    @Override // java.util.Collection, java.util.List
    public final int size() {
        return this.size;
    }
}

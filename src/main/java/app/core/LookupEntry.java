/*
 * Writes each item's value into the inherited bundle, under the key that IntToKey derives from the
 * item's index.
 */
package app.core;

public final class LookupEntry extends AbstractEntry {
    @Override
    public void setEntry(int index, MapItem item) {
        BundleUtils.put(this.bundle, IntToKey.toKey(index), item.value());
    }

    public LookupEntry(ParentHolder parentHolder) {
        super(parentHolder);
    }

    public LookupEntry() {
    }
}

/*
 * Builds an immutable bidirectional map. Entries pile up through the base builder's put and
 * putAll, and build hands the collected entries array and count to a FrozenBiMap.
 */
package app.core;

import androidx.media3.common.TrackGroup;

import java.util.Set;

public final class BiMapBuilder extends BaseBuilder {
    @Override
    public final FrozenMap buildStrict() {
        // Strict building is refused for this builder, so callers must go through build.
        throw new UnsupportedOperationException("Not supported for bimaps");
    }

    @Override
    public final BaseBuilder put(Object key, Object value) {
        super.put(key, value);
        return this;
    }

    @Override
    public final BaseBuilder putAll(Set set) {
        super.putAll(set);
        return this;
    }

    @Override
    public final FrozenBiMap build() {
        int count = this.size;
        if (count == 0) {
            // An empty builder returns the shared EMPTY instance instead of allocating a new map.
            return FrozenBiMap.EMPTY;
        }
        return new FrozenBiMap(this.entries, count);
    }

    public final void putGroupName(TrackGroup trackGroup, String name) {
        super.put(trackGroup, name);
    }

    public BiMapBuilder(int capacity) {
        super(capacity);
    }
}

/*
 * Map serializer built on MapLikeSerializer. kind chooses between HashMap and LinkedHashMap, both
 * for the descriptor's name and for the builder used while decoding. The builder itself is
 * returned as the decoded map.
 */
package app.core

internal class MapSerializer<K, V>(keySerializer: KSerializer<K>, valueSerializer: KSerializer<V>, val kind: Int) :
    MapLikeSerializer<K, V, Map<K, V>, MutableMap<K, V>>(keySerializer, valueSerializer) {
    override val descriptor: SerialDescriptor = MapLikeDescriptor(
        if (kind == 1) "kotlin.collections.LinkedHashMap" else "kotlin.collections.HashMap",
        keySerializer.descriptor, valueSerializer.descriptor
    )

    override fun createBuilder(): MutableMap<K, V> =
        when (kind) {
            0 -> HashMap()
            else -> LinkedHashMap()
        }

    /**
     * Each entry counts as a key plus a value, so a map with 3 entries has a serialized size of 6.
     */
    override fun MutableMap<K, V>.getSerializedSize(): Int = size * 2

    override fun checkElement(index: Int, builder: MutableMap<K, V>) {
        // Nothing to check for maps
    }

    override fun Map<K, V>.entryIterator(): Iterator<Map.Entry<K, V>> = iterator()

    override fun Map<K, V>.sizeOf(): Int = size

    override fun createEmptyBuilder(o: Map<K, V>): MutableMap<K, V> = when (kind) {
        // The new map is built from the given map
        0 -> HashMap(o)
        else -> LinkedHashMap(o)
    }

    /**
     * The builder is returned as the result without copying.
     */
    override fun MutableMap<K, V>.toResult(): Map<K, V> = this
}

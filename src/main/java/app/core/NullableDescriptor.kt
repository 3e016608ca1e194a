/*
 * Wraps a serial descriptor to mark it nullable by appending '?' to its name, and delegates
 * everything else to the wrapped descriptor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.CachedNames
import kotlinx.serialization.internal.cachedSerialNames

private class NullableDescriptor(private val original: SerialDescriptor) : SerialDescriptor by original, CachedNames {
    override val serialName: String = original.serialName + '?'
    override val serialNames: Set<String> = original.cachedSerialNames()
    override val isNullable: Boolean = true
    override fun equals(other: Any?): Boolean =
        other is NullableDescriptor && original == other.original

    /**
     * Multiplying by 31 keeps this hash distinct from the wrapped descriptor's own hash, except
     * when that hash is zero.
     */
    override fun hashCode(): Int =
        original.hashCode() * 31
    override fun toString(): String = "$original?"
}

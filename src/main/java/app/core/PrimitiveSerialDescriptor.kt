/*
 * Describes a primitive serializable type only by its serial name and primitive kind. It is never
 * nullable and has zero elements, so every element query throws IllegalStateException through
 * error.
 */
package app.core

import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

class PrimitiveSerialDescriptor(
    override val serialName: String,
    override val kind: PrimitiveKind
) : SerialDescriptor {

    override val isNullable: Boolean
        get() = false

    override val elementsCount: Int
        get() = 0

    override fun getElementName(index: Int): String =
        error("Primitive descriptor does not have elements")

    override fun getElementDescriptor(index: Int): SerialDescriptor =
        error("Primitive descriptor does not have elements")

    override fun isElementOptional(index: Int): Boolean =
        error("Primitive descriptor does not have elements")

    override fun getElementIndex(name: String): Int =
        error("Primitive descriptor does not have elements")

    override fun getElementAnnotations(index: Int): List<Annotation> =
        error("Primitive descriptor does not have elements")

    /**
     * Two descriptors are equal when name and kind match, even if they are different instances.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrimitiveSerialDescriptor) return false
        return serialName == other.serialName && kind == other.kind
    }

    /**
     * Uses the same two fields as equals, so equal descriptors always share a hash code.
     */
    override fun hashCode(): Int = serialName.hashCode() + 31 * kind.hashCode()

    /**
     * The kind is left out of the text, so two descriptors that differ only in kind print the
     * same.
     */
    override fun toString(): String = "PrimitiveDescriptor($serialName)"
}

/*
 * Wraps another serial descriptor and answers every property and element query from it unchanged,
 * while giving it a distinct serial name made of the wrapped name plus the class simple name in
 * angle brackets. Equality compares the wrapped descriptor and the class, and the hash combines
 * the class with that derived name.
 */
package app.core

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlin.reflect.KClass

/**
 * Descriptor that delegates to [original] and appends the simple name of
 * [kClass] to its serial name.
 */
class ContextDescriptor(
    val original: SerialDescriptor,
    val kClass: KClass<*>
) : SerialDescriptor {

    @ExperimentalSerializationApi
    override val serialName: String = "${original.serialName}<${kClass.simpleName}>"

    @ExperimentalSerializationApi
    override val kind: SerialKind
        get() = original.kind

    @ExperimentalSerializationApi
    override val isNullable: Boolean
        get() = original.isNullable

    @ExperimentalSerializationApi
    override val elementsCount: Int
        get() = original.elementsCount

    @ExperimentalSerializationApi
    override fun getElementName(index: Int): String =
        original.getElementName(index)

    @ExperimentalSerializationApi
    override fun getElementAnnotations(index: Int): List<Annotation> =
        original.getElementAnnotations(index)

    @ExperimentalSerializationApi
    override fun getElementDescriptor(index: Int): SerialDescriptor =
        original.getElementDescriptor(index)

    @ExperimentalSerializationApi
    override fun getElementIndex(name: String): Int =
        original.getElementIndex(name)

    @ExperimentalSerializationApi
    override fun isElementOptional(index: Int): Boolean =
        original.isElementOptional(index)

    override fun equals(other: Any?): Boolean {
        // Any object that is not a ContextDescriptor is unequal, even a plain descriptor with the
        // same serial name.
        val descriptor = other as? ContextDescriptor ?: return false
        return original == descriptor.original &&
                descriptor.kClass == this.kClass
    }

    override fun hashCode(): Int {
        return kClass.hashCode() * 31 + serialName.hashCode()
    }

    override fun toString(): String {
        return "ContextDescriptor(kClass: $kClass, original: $original)"
    }
}

package app.core

import kotlin.jvm.java
import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeProjection

private class KTypeWrapper(private val origin: KType) : KType {
    override val annotations: List<Annotation> get() = origin.annotations

    override val arguments: List<KTypeProjection> get() = origin.arguments

    override val classifier: KClassifier? get() = origin.classifier

    override val isMarkedNullable: Boolean get() = origin.isMarkedNullable

    override fun equals(other: Any?): Boolean {
        if (other == null) return false

        val originEquals = origin.equals((other as? KTypeWrapper)?.origin)
        return if (originEquals) {
            val lhs = origin.classifier
            val rhs = (other as? KType)?.classifier
            if (lhs is KClass<*> && rhs is KClass<*>) {
                lhs.java == rhs.java
            } else {
                false
            }
        } else {
            false
        }
    }

    override fun hashCode(): Int = origin.hashCode()

    override fun toString(): String = "KTypeWrapper: $origin"
}

@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.internal.NullableSerializer

internal object SafeWrappers {
    // Returns the serializer itself when its descriptor allows null, otherwise wraps it.
    fun <T : Any> ensureReady(serializer: KSerializer<T>) =
        if (serializer.descriptor.isNullable) serializer else NullableSerializer(serializer)
}

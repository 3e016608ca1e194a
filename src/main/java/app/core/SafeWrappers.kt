package app.core

internal object SafeWrappers {
    // Returns the serializer itself when its descriptor allows null, otherwise wraps it.
    fun <T> ensureReady(serializer: Serializer<T>) =
        if (serializer.descriptor.isNullable) serializer else NullableWrapper(serializer)
}

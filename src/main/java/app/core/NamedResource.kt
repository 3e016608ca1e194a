package app.core

/**
 * Named base class; the name is its string form.
 *
 * [name] - identifier of the resource
 * [flag] - flag passed in by the creator
 */
abstract class NamedResource(
    val name: String,
    val flag: Boolean,
) {
    var owner: okhttp3.internal.concurrent.TaskQueue? = null
    /** -1 until set. */
    var timestamp: Long = -1L

    abstract fun getLength(): Long

    /**
     * This is final, so every subclass prints as its name.
     */
    final override fun toString(): String = name
}

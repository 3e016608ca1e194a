/*
 * Exposes two strings read from a native library that is loaded once, when the object initializes.
 * If loading or a native call throws UnsatisfiedLinkError, the empty string is returned. The lazy
 * properties cache their first result, while the resolve functions call native code on every use.
 */
package norrarix.ott.domain.utils

object StreamResolver {

    /**
     * Set once at object initialization. When false, both resolvers skip native code and return
     * the empty string.
     */
    private val nativeLoaded: Boolean = try {
        System.loadLibrary("primetvsec")
        true
    } catch (e: UnsatisfiedLinkError) {
        // Native library is missing for this ABI
        val _unused = e.message
        false
    }

    private external fun nativeGetVpsBase(): String
    private external fun nativeGetVpsHost(): String

    val vpsBase: String by lazy { resolveVpsBase() }

    val vpsHost: String by lazy { resolveVpsHost() }

    @JvmStatic
    fun resolveVpsBase(): String =
        if (nativeLoaded) {
            try {
                nativeGetVpsBase()
            } catch (e: UnsatisfiedLinkError) {
                // Unexpected runtime failure of the native call
                val _unused = e.message
                ""
            }
        } else ""

    @JvmStatic
    fun resolveVpsHost(): String =
        if (nativeLoaded) {
            try {
                nativeGetVpsHost()
            } catch (e: UnsatisfiedLinkError) {
                // Unexpected runtime failure of the native call
                val _unused = e.message
                ""
            }
        } else ""
    
}

/*
 * Exposes strings and URLs that come from the native library primetvsec. Every accessor returns an
 * empty string when the library did not load or a native method cannot be linked. The library is
 * loaded once, when the object is first initialized, and nativeLoaded gates every call. The lazy
 * properties cache the first value read from their getter, while the plain getters call into
 * native code on each read.
 */
package norrarix.ott.data.remote.premiumtv

object PremiumSecrets {
    // Every value falls back to an empty string when the native library is missing.
    internal val nativeLoaded: Boolean = try {
        System.loadLibrary("primetvsec")
        true
    } catch (e: UnsatisfiedLinkError) {
        // Only UnsatisfiedLinkError is caught here, so any other error from loadLibrary escapes
        // during object initialization.
        false
    }

    /**
     * These values are fixed after the first read, so an empty first result stays for the life of
     * the process. streamHost and wideRefererSeed both read wideReferer, and daddyPlayerHost reads
     * daddyReferer.
     */
    val wideHost by lazy { wideOrigin }
    val daddyPlayerHost by lazy { daddyReferer }
    val streamHost by lazy { wideReferer }
    val mediaTokenSeed by lazy { mediaToken }
    val wideRefererSeed by lazy { wideReferer }
    val daddyHost by lazy { daddyOrigin }

    private external fun nativeDaddyOrigin(): String
    private external fun nativeDaddyReferer(): String
    private external fun nativeWideOrigin(): String
    private external fun nativeMediaToken(): String
    private external fun nativeWideReferer(): String
    private external fun nativeDaddyPageUrl(endpoint: String, channelId: String): String
    private external fun nativePlayerPageUrl(channelId: String): String
    private external fun nativeStreamPageUrl(channelId: String): String
    private external fun nativeWatchUrl(channelId: String): String
    private external fun nativeWidePlayerUrl(streamName: String): String
    private external fun nativeWideStreamReferer(streamName: String): String

    /**
     * nativeLoaded is checked first, and UnsatisfiedLinkError is still caught because a loaded
     * library may lack one particular symbol.
     */
    val daddyOrigin: String get() = if (nativeLoaded) {
        try { nativeDaddyOrigin() } catch (e: UnsatisfiedLinkError) { "" }
    } else ""

    val daddyReferer: String get() = if (nativeLoaded) {
        try { nativeDaddyReferer() } catch (e: UnsatisfiedLinkError) { "" }
    } else ""

    val wideOrigin: String get() = if (nativeLoaded) {
        try { nativeWideOrigin() } catch (e: UnsatisfiedLinkError) { "" }
    } else ""

    val mediaToken: String get() = if (nativeLoaded) {
        try { nativeMediaToken() } catch (e: UnsatisfiedLinkError) { "" }
    } else ""

    val wideReferer: String get() = if (nativeLoaded) {
        try { nativeWideReferer() } catch (e: UnsatisfiedLinkError) { "" }
    } else ""

    /**
     * Arguments go to native code unchanged. PremiumStreamRepository treats a blank result as a
     * failed lookup.
     */
    fun getDaddyPageUrl(endpoint: String, channelId: String): String = if (nativeLoaded) {
        try { nativeDaddyPageUrl(endpoint, channelId) } catch (e: UnsatisfiedLinkError) { "" }
    } else ""

    fun getPlayerPageUrl(channelId: String): String = if (nativeLoaded) {
        try { nativePlayerPageUrl(channelId) } catch (e: UnsatisfiedLinkError) { "" }
    } else ""

    fun getStreamPageUrl(channelId: String): String = if (nativeLoaded) {
        try { nativeStreamPageUrl(channelId) } catch (e: UnsatisfiedLinkError) { "" }
    } else ""

    fun getWatchUrl(channelId: String): String = if (nativeLoaded) {
        try { nativeWatchUrl(channelId) } catch (e: UnsatisfiedLinkError) { "" }
    } else ""

    fun getWidePlayerUrl(streamName: String): String = if (nativeLoaded) {
        try { nativeWidePlayerUrl(streamName) } catch (e: UnsatisfiedLinkError) { "" }
    } else ""

    fun getWideStreamReferer(streamName: String): String = if (nativeLoaded) {
        try { nativeWideStreamReferer(streamName) } catch (e: UnsatisfiedLinkError) { "" }
    } else ""
}

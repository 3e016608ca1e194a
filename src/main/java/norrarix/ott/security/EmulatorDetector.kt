/*
 * Loads the primetvsec native library and exposes the package and file name lists it returns; the
 * private copies are fetched lazily once, the public getters on every call.
 */
package norrarix.ott.security

@Suppress("unused")
object EmulatorDetector {

    init { System.loadLibrary("primetvsec") }

    private external fun nativeGetEmulatorPackages(): Array<String>
    private external fun nativeGetEmulatorFiles(): Array<String>

    @get:JvmName("emulatorPackagesCached") private val emulatorPackages: Array<String> by lazy { nativeGetEmulatorPackages() }
    @get:JvmName("emulatorFilesCached") private val emulatorFiles:    Array<String> by lazy { nativeGetEmulatorFiles()    }

    fun getEmulatorPackages(): Array<String> = nativeGetEmulatorPackages()
    fun getEmulatorFiles(): Array<String> = nativeGetEmulatorFiles()
}

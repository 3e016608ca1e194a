package app.core

/** Fallbacks for the catalogue backend when no config could be resolved. */
object BackendDefaults {
    /** The namespace id the app's settings give (see [AppConfig.backendId]). */
    fun defaultBackendId(): String = AppConfig.backendId
}

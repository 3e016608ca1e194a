package norrarix.ott.data.remote.sources.providers

/**
 * Provider addresses the app keeps hidden. The hidden data is not in this tree, so each value is
 * empty and the address comes from the app's settings (see AppConfig.preferences).
 */
object ProviderSecrets {
    val animeslayerBaseUrl: Lazy<String> = lazy { "" }
    val frenchstreamBaseUrl: Lazy<String> = lazy { "" }
}

package app.core

/**
 * Holds one interception check: its level, an optional detected app, and the user CA and VPN
 * flags.
 */
data class SniffingDetails(
    val level: InterceptionLevel,
    val detectedAppPackage: String?,
    val detectedAppName: String?,
    val hasUserCA: Boolean,
    val vpnActive: Boolean
)

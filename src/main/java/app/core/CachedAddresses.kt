package app.core

import java.net.InetAddress

/** Addresses resolved for one hostname, valid until [expiry] on the elapsedRealtime clock. */
data class CachedAddresses(
    val addresses: List<InetAddress>,
    val expiry: Long
)

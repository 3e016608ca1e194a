package norrarix.ott.di

import app.core.AppConfig
import okhttp3.CertificatePinner

/**
 * Certificate pins for the PocketBase servers. Like their URLs they are a setting,
 * "pocketbase_pins": entries "host=sha256/BASE64" separated by commas, newlines or spaces; a host
 * may have several entries (backup keys). Pins only bind TLS (https) connections to the hosts
 * named; an empty setting pins nothing.
 */
object PrimeOttPinning {

    val pins: CertificatePinner
        get() {
            val builder = CertificatePinner.Builder()
            AppConfig.preferences.getString("pocketbase_pins")
                .split(',', '\n', ' ')
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .forEach { entry ->
                    val host = entry.substringBefore('=').trim()
                        .substringAfter("://").substringBefore('/').substringBefore(':')
                    val pin = entry.substringAfter('=', "").trim()
                    // Malformed entries are skipped rather than failing every PocketBase call.
                    if (host.isNotEmpty() && (pin.startsWith("sha256/") || pin.startsWith("sha1/"))) {
                        runCatching { builder.add(host, pin) }
                    }
                }
            return builder.build()
        }
}

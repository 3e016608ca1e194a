/*
 * Returns the encoded signing certificates of the running package, choosing the package-manager
 * API by platform level.
 */
package x

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Reads this APK's current signing certificates (DER bytes); unlike SignatureVerifier it needs no
 * native library.
 */
object SignatureReader {
    fun readCertificates(context: Context): List<ByteArray> {
        val pm = context.packageManager
        // From API 28 on, signing info replaces the deprecated signatures field and gives the
        // APK's current signers.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            // A null signingInfo yields an empty list rather than an exception.
            val signing = info.signingInfo ?: return emptyList()
            signing.apkContentsSigners.orEmpty().map { it.toByteArray() }
        } else {
            // Before API 28 the deprecated GET_SIGNATURES flag is used; a null array maps to an
            // empty list.
            @Suppress("DEPRECATION")
            pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures.orEmpty().map { it.toByteArray() }
        }
    }
}

package norrarix.ott.security

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.compose.runtime.internal.StabilityInferred
import app.core.VerificationResult
import java.security.MessageDigest

/**
 * درستی امضای APK را با مقایسهٔ SHA-256 گواهی‌ها در کد native بررسی می‌کند.
 */
@StabilityInferred(parameters = 1)
object SignatureVerifier {
    
    init {
        // Runs once, on first access to the object, so the library is loaded before any native
        // call.
        System.loadLibrary("primetvsec")
    }

    private external fun nativeVerify(actualSha256: String, actualPkg: String): Boolean

    /**
     * استخراج گواهی‌های APK جاری از PackageManager.
     * برای بسته‌های چند امضاءکننده فقط apkContentsSigners را برمی‌گرداند (بدون signingCertificateHistory).
     */
    @JvmStatic
    fun getSigningCertificates(context: Context): List<ByteArray> {
        val packageManager = context.packageManager
        val packageName = context.packageName

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            // With no signing info the list is empty, which verifySignature reports as UNKNOWN.
            val signingInfo = info.signingInfo ?: return emptyList()

            val currentSigners = signingInfo.apkContentsSigners ?: emptyArray()
            // در بستهٔ چند امضاءکننده، تاریخچه بررسی نمی‌شود
            val historicSigners = if (signingInfo.hasMultipleSigners()) {
                emptyArray<android.content.pm.Signature>()
            } else {
                // For a single signer, the history normally also holds the current certificate.
                // The duplicate hash is removed later by distinct().
                signingInfo.signingCertificateHistory ?: emptyArray()
            }

            // ترتیب [گواهی فعلی | گواهی‌های تاریخی]
            (currentSigners.asSequence() + historicSigners.asSequence())
                .map { it.toByteArray() }
                .toList()
        } else {
            val info = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            info.signatures?.map { it.toByteArray() } ?: emptyList()
        }
    }

    /**
     * نتیجهٔ بررسی امضاء:
     * UNKNOWN اگر گواهی یا کتابخانهٔ native در دسترس نباشد،
     * VALID اگر کد native یکی از هش‌ها را بپذیرد، وگرنه INVALID.
     */
    @JvmStatic
    fun verifySignature(context: Context): VerificationResult {
        return try {
            // A failed certificate lookup counts as having no certificates, so the result is
            // UNKNOWN rather than INVALID.
            val certificates = try {
                getSigningCertificates(context)
            } catch (e: Exception) {
                emptyList()
            }
            if (certificates.isEmpty()) return VerificationResult.UNKNOWN

            // digest() resets the instance after each call, so one local instance can hash every
            // certificate in turn.
            val sha256 = MessageDigest.getInstance("SHA-256")
            val certificateHashes = certificates
                .map { bytes -> sha256.digest(bytes).joinToString(":") { "%02X".format(it) } }
                .distinct()

            certificateHashes.forEach { _ -> }

            val packageName = context.packageName

            // هش‌ها برای تطبیق با مقادیر مورد انتظار به کد native فرستاده می‌شوند
            val nativeResult = certificateHashes.any { nativeVerify(it, packageName) }
            if (nativeResult) {
                VerificationResult.VALID
            } else {
                VerificationResult.INVALID
            }
        } catch (e: UnsatisfiedLinkError) {
            // Only a link failure maps to UNKNOWN. Other errors from the native call propagate to
            // the caller.
            VerificationResult.UNKNOWN
        }
    }
}

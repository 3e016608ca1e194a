package norrarix.ott.security

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.compose.runtime.internal.StabilityInferred

/**
 * نشانه‌های دستکاری برنامه را بررسی می‌کند.
 */
@StabilityInferred(parameters = 1)
object TamperingDetector {

    init { System.loadLibrary("primetvsec") }

    /**
     * ماسک بیتی نشانه‌ها: ۲ = targetSdk کمتر از ۳۰، ۴ = debuggable، ۸ = provider مشکوک pine،
     * بیت ۴ به بعد = نتیجهٔ کد native. اگر هر نشانه‌ای یافت شود true برمی‌گرداند.
     */
    fun detectTampering(context: Context): Boolean {
        val appInfo = context.applicationInfo
        var mask = 0

        val androidO_TARGET_SDK = 30
        if (appInfo.targetSdkVersion < androidO_TARGET_SDK) {
            mask = mask or 2
        }
        if ((appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            mask = mask or 4
        }

        // ۱) providerهایی با نام pinehook یا pine همراه با loader
        try {
            // A lookup failure is ignored and leaves bit 8 clear.
            val staticValues = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_PROVIDERS
            ).providers
            // If the providers array is null, this counts as no match.
            val suspicious = staticValues?.any { provider ->
                provider.name.contains("pinehook") || 
                (provider.name.contains("pine") && provider.name.contains("loader"))
            } == true
            if (suspicious) {
                mask = mask or 8
            }
        } catch (e: Exception) {
        }

        // ۲) بررسی native
        val nativeMask = try { nativeApkGuardCheck(context) } catch (e: Throwable) { 0 }
        // Native bits are shifted left by 4 so they sit above bits 2, 4 and 8. For example, a
        // native result of 3 becomes 0x30.
        if (nativeMask != 0) {
            mask = mask or (nativeMask shl 4)
        }

        if (mask != 0) {
            mask.toString(16)
        }

        // True if any bit, from Kotlin or native checks, is set.
        return mask != 0
    }

    private external fun nativeApkGuardCheck(context: Context): Int

}

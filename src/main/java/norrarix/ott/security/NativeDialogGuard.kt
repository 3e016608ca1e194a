/*
 * Loads the primetvsec native library and declares three functions taking a Context, all
 * implemented in that library.
 */
package norrarix.ott.security

import android.content.Context

object NativeDialogGuard {

    init { System.loadLibrary("primetvsec") }

    external fun nativeTgCount(ctx: Context): Int
    external fun nativeTgBump(ctx: Context)
    external fun nativeIsAdGuardActive(ctx: Context): Boolean
}

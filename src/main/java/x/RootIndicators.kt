/*
 * Groups three fixed lists tied to rooting: su binary locations, package names of root managers,
 * and leftover files or directories of root tools. Nothing here tests the device; the lists are
 * plain data.
 */
package x

/** Paths and packages whose presence marks a rooted device. */
object RootIndicators {
    /**
     * A superuser APK path sits among the su binaries, so not every entry is an executable.
     */
    val rootBinaryPaths = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/su",
        "/system/bin/.ext/su", "/system/usr/we-need-root/su", "/data/local/su",
        "/data/local/bin/su", "/data/local/xbin/su", "/system/sd/xbin/su",
        "/system/bin/failsafe/su", "/vendor/bin/su", "/system/app/Superuser.apk",
    )
    /**
     * These are package names rather than file paths.
     */
    val rootPackages = listOf(
        "com.topjohnwu.magisk", "io.github.huskydg.magisk", "io.github.vvb2060.magisk",
        "eu.chainfire.supersu", "com.noshufou.android.su", "com.noshufou.android.su.elite",
        "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
        "me.weishu.kernelsu", "me.bmax.apatch", "com.kingroot.kinguser", "com.kingo.root",
        "com.smedialink.oneclickroot", "com.zhiqupk.root.global", "com.alephzain.framaroot",
    )
    /**
     * Several entries under /data/adb name directories rather than files.
     */
    val rootArtifactPaths = listOf(
        "/sbin/.magisk", "/data/adb/magisk", "/data/adb/magisk.db", "/data/adb/modules",
        "/data/adb/ksu", "/data/adb/ksud", "/data/adb/ap", "/cache/.disable_magisk",
        "/dev/.magisk.unblock", "/init.magisk.rc", "/system/etc/init.d/99SuperSUDaemon",
    )
}

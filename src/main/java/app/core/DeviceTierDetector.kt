package app.core

import android.app.ActivityManager
import android.content.Context

/** Picks the [DeviceTier] from total RAM: under 1400 MB is LOW, under 2800 MB MID, else HIGH. */
object DeviceTierDetector {
    fun detect(context: Context): DeviceTier {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        val mb = mi.totalMem / 1048576
        return if (mb < 1400) DeviceTier.LOW else if (mb < 2800) DeviceTier.MID else DeviceTier.HIGH
    }
}

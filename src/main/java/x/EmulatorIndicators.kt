/*
 * Holds a fixed list of absolute file paths as plain strings; the object performs no checks itself
 * and exposes the list unchanged.
 */
package x

/** Files only emulators (QEMU goldfish/ranchu, Genymotion, Nox, BlueStacks...) carry. */
object EmulatorIndicators {
    /**
     * Entries include sockets under /dev as well as shared libraries, binaries and init or fstab
     * files.
     */
    val emulatorFiles = listOf(
        "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
        "/sys/qemu_trace", "/system/bin/qemu-props", "/dev/socket/genyd", "/dev/socket/baseband_genyd",
        "/system/lib/libdroid4x.so", "/system/bin/windroyed", "/system/bin/nox-prop",
        "/system/lib/libnoxspeedup.so", "/system/bin/ttVM-prop", "/system/bin/microvirt-prop",
        "/data/.bluestacks.prop", "/system/bin/androVM-prop", "/fstab.andy", "/ueventd.andy.rc",
        "/fstab.nox", "/init.nox.rc", "/ueventd.nox.rc",
    )
}

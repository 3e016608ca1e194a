package app.core

/** How much memory the device has; the player sizes its buffers and video cap by it. */
enum class DeviceTier {
    LOW,
    MID,
    HIGH
}

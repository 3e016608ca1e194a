package app.core

/**
 * One entry of the player's quality menu: "Auto" (adaptive) or one video track, found by
 * [groupIndex]/[trackIndex] in the player's current tracks.
 */
data class QualityOption(
    val label: String,
    val width: Int,
    val height: Int,
    val bitrate: Int,
    val isAuto: Boolean = false,
    val isSelected: Boolean = false,
    val groupIndex: Int = -1,
    val trackIndex: Int = -1,
) {
    /** Higher is better: height first, bitrate between tracks of one height. */
    val rank: Long get() = height * 10_000_000L + bitrate

    /** Unique within one menu, so it can key a lazy list. */
    val key: String get() = if (isAuto) "auto" else "$groupIndex:$trackIndex"
}

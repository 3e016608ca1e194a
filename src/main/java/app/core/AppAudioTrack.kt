/*
 * Describes an audio track by its label, group index and track index, plus whether it is selected.
 */
package app.core

data class AppAudioTrack(
    val label: String,
    val groupIndex: Int,
    val trackIndex: Int,
    val isSelected: Boolean,
) {
    companion object {
        /**
         * Copies a track with only the selection flag changed.
         */
        fun withSelected(track: AppAudioTrack, selected: Boolean) = AppAudioTrack(
            label      = track.label,
            groupIndex = track.groupIndex,
            trackIndex = track.trackIndex,
            isSelected = selected,
        )
    }
}

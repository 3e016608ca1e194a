package app.core

import androidx.media3.common.text.Cue

/**
 * Caption cue paired with its start and end times.
 */
class CueRange(
    val cue: Cue,
    val startMillis: Long,
    val endMillis: Long
)

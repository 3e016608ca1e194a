package app.core

/** Why a playlist load failed, as the loaders name it; [reason] is the same failure as the UI reads it. */
enum class PlaylistErrorCode(val reason: FailureReason) {
    BAD_URL(FailureReason.BAD_URL),
    AUTH_FAILED(FailureReason.AUTH),
    UNREACHABLE(FailureReason.UNREACHABLE),
    NOT_A_PLAYLIST(FailureReason.NOT_PLAYLIST),
    EXPIRED(FailureReason.EXPIRED),
    NO_LIVE_CHANNELS(FailureReason.EMPTY),
}

/** LoadPlaylistAction's name for the same codes. */
typealias LoadError = PlaylistErrorCode

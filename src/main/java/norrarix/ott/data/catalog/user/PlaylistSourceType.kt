package norrarix.ott.data.catalog.user

/** Where a playlist's content comes from; the XMLTV types carry an EPG only, no channels. */
enum class PlaylistSourceType { M3U_PLUS, M3U, XTREAM, STALKER, XMLTV_URL, XMLTV_GZ }

/** A user playlist's [UserPlaylist.type] as a source type; a MAC portal is a Stalker source. */
val UserPlaylist.sourceType: PlaylistSourceType
    get() = when (type) {
        UserPlaylist.Type.XTREAM -> PlaylistSourceType.XTREAM
        UserPlaylist.Type.M3U -> PlaylistSourceType.M3U
        UserPlaylist.Type.MAC -> PlaylistSourceType.STALKER
    }

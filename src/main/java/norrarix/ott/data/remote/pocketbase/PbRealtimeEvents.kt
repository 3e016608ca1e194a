package norrarix.ott.data.remote.pocketbase

// ── realtime (SSE) ────────────────────────────────────────────────────────────
/** Payload of the PB_CONNECT event. */
data class PbConnectEvent(
    val clientId: String = "",
)

/** A change to a channel_viewers record; action is "create", "update" or "delete". */
data class PbRealtimeViewerEvent(
    val action: String = "",
    val record: PbChannelViewer = PbChannelViewer(),
)

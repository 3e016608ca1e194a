package norrarix.ott.data.remote.pocketbase

// ── list envelope ─────────────────────────────────────────────────────────────
data class PbListResponse<T>(
    val page       : Int     = 1,
    val perPage    : Int     = 0,
    val totalItems : Int     = 0,
    val totalPages : Int     = 0,
    val items      : List<T> = emptyList(),
)

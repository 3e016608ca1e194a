package app.core

data class StreamsSuccess(
    @JvmField val streams: List<EngineStream>,
    /** What the source says about the title's versions (e.g. {"label": ...}), when it says anything. */
    @JvmField val variants: org.json.JSONObject? = null,
) : FetchResult() {
    /**
     * Prints "Success" instead of the data-class default name.
     */
    override fun toString(): String = "Success(streams=$streams)"
}

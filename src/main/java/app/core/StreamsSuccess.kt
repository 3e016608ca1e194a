package app.core

data class StreamsSuccess(
    @JvmField val streams: List<EngineStream>,
) : FetchResult() {
    /**
     * Prints "Success" instead of the data-class default name.
     */
    override fun toString(): String = "Success(streams=$streams)"
}

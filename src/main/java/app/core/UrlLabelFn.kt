package app.core

/** One stream as "label url", for joining a list of found streams into one line. */
internal object UrlLabelFn : (EngineStream) -> CharSequence {
    override fun invoke(stream: EngineStream): CharSequence = "${stream.label} ${stream.url}"
}

package app.core

/** The provider found nothing for the query. */
object EmptyResult : SourceResult() {
    override fun toString(): String = "Empty"
}

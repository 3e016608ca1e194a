package app.core

/**
 * Outcome of one provider: [StreamResult], [EmptyResult] or [ErrorResult].
 */
sealed class SourceResult

/*
 * Extension that loads a link task and returns its untyped result.
 */
package app.core

suspend fun LinkLoadTask.dispatch(): Any? = load()

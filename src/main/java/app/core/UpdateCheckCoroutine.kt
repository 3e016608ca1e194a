/*
 * Runs an UpdateCheckRequest through TaskRunner under the name UpdateCheck.
 */
package app.core

suspend fun UpdateCheckCoroutine() {
    TaskRunner.runSuspend("UpdateCheck", UpdateCheckRequest(1, null))
}

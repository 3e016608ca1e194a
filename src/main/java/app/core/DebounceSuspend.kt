/*
 * Waits one second, then recreates the owner's player only if its generation still equals the
 * captured version, so a newer request cancels an older one.
 */
package app.core

class DebounceSuspend(
    private val expectedVersion: Long,
    private val owner: StreamPlayer,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        DelayHelper.delay(1_000)
        if (expectedVersion == owner.generation) owner.recreatePlayer()
    }
}

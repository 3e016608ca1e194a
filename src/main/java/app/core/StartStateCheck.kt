package app.core

internal class StartStateCheck(val state: LoadState2)

/**
 * True for every state except START.
 */
internal operator fun StartStateCheck.invoke(): Boolean = this.state != LoadState2.START

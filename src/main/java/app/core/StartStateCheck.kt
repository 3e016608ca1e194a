/*
 * Wraps a SharingCommand, and invoking it reports true for any command other than START.
 */
package app.core

import kotlinx.coroutines.flow.SharingCommand

internal class StartStateCheck(val state: SharingCommand)

internal operator fun StartStateCheck.invoke(): Boolean = this.state != SharingCommand.START

package app.core

import java.io.IOException
import kotlin.jvm.internal.Ref
import app.core.BX
import app.core.Bn
import app.core.H30
import app.core.Ov
import app.core.PO
import app.core.Wv

/**
 * Task that reports to the connection's listener. Kind 0 passes the value
 * held in [payload]; any other kind hands [payload] to the listener and
 * resets it with PROTOCOL_ERROR if the listener fails.
 */
class ListenerTask(name: String, private val connection: Ov, private val payload: Any, private val kind: Int) : H30(name, true) {
    /**
     * The payload must match kind: a Ref.ObjectRef holding a BX for kind 0, a Wv otherwise. A
     * mismatch throws an uncaught ClassCastException.
     */
    override fun a(): Long {
        when (kind) {
            0 -> {
                connection.b.a(connection, (payload as Ref.ObjectRef<*>).element as BX)
                return -1L
            }

            else -> { try {
                connection.b.b(payload as Wv)
            } catch (e: IOException) {
                PO.i(4, "Http2Connection.Listener failure for ${connection.d}", e)
                // Only IOException is caught. A failure while resetting the stream is ignored, so
                // the task still returns normally.
                try { (payload as Wv).c(Bn.PROTOCOL_ERROR, e) } catch (e1: IOException) {}
            }; return -1L }
        }
    }
}

package app.core

import java.util.concurrent.TimeUnit
import app.core.t40

/**
 * Every setter returns this unchanged so chained calls still work; f does nothing.
 */
class NoOpTimeout : t40() {
    override fun d(time: Long): t40 = this

    override fun g(duration: Long, unit: TimeUnit): t40 = this

    override fun f() {
    }
}

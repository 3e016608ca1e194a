package app.core

import app.core.cN

internal class DisposeActionLambda(
    private val variant: Int,
    private val captured: cN,
) : () -> Unit {
    override fun invoke(): Unit {
        when (variant) {
            0 -> {
                captured.d()
            }
            1 -> {
                captured.c()
            }
            else -> {
                captured.d()
            }
        }
    }
}

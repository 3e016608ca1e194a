package app.core

import java.io.IOException
import norrarix.ott.R

/** Turns a failure into a message fit to show: network failures get the network text. */
fun Throwable.toUserMessage(): String =
    AppContextHolder.instance.getString(
        if (this is IOException) R.string.error_network_generic else R.string.error_generic
    )

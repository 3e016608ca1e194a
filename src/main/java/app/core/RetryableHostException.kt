package app.core

import java.io.IOException

/** A transient host failure (HTTP 429 or 5xx) worth retrying on the same host. */
class RetryableHostException(message: String) : IOException(message)

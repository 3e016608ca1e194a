package app.core

import java.io.IOException

/** The Xtream panel rejected the line (auth = 0); new credentials are needed. */
class StreamException(message: String) : IOException(message)

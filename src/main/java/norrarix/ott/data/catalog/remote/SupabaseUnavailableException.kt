package norrarix.ott.data.catalog.remote

import java.io.IOException

/** Every configured catalogue endpoint failed or none is configured. */
class SupabaseUnavailableException(message: String, cause: Throwable? = null) : IOException(message, cause)

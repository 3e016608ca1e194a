/*
 * Callback base for a server-sent-events stream. Subclasses must handle every event and every
 * failure, where either the throwable or the response may be null. Open and close notifications do
 * nothing unless overridden.
 */
package app.core

import okhttp3.Response
import okhttp3.sse.EventSource

abstract class EventSourceListener {
    open fun onOpen(eventSource: EventSource, response: Response) {
    }

    abstract fun onEvent(
        eventSource: EventSource,
        id: String?,
        type: String,
        data: String,
    )

    open fun onClosed(eventSource: EventSource) {
    }

    abstract fun onFailure(
        eventSource: EventSource,
        t: Throwable?,
        response: Response?,
    )
}

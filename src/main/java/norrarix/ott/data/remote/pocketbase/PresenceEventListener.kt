package norrarix.ott.data.remote.pocketbase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener

class PresenceEventListener(
    private val topic: String,
    private val channelId: String,
    private val onChange: () -> Unit,
    private val repository: PocketBaseRepository,
) : EventSourceListener() {
    override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
        // The connect event carries the realtime client id the subscription is registered for.
        if (type == "PB_CONNECT") {
            // A malformed or missing connect payload gives an empty id, and no subscription is
            // registered.
            val clientId = runCatching {
                PocketBaseRepository.gson.fromJson(data, PbConnectEvent::class.java).clientId
            }.getOrNull().orEmpty()
            if (clientId.isNotBlank()) {
                // Registration is a network call, so it runs off the event callback; its failure
                // closes the stream rather than leaving it connected without a subscription.
                CoroutineScope(Dispatchers.IO).launch {
                    runCatching { repository.registerRealtimeSubscription(clientId, topic) }
                        .onFailure { eventSource.cancel() }
                }
            }
            return
        }
        if (type == topic) {
            val event = runCatching {
                PocketBaseRepository.gson.fromJson(data, PbRealtimeViewerEvent::class.java)
            }.getOrNull()
            // Updates are ignored; only other actions on this channel's records trigger onChange.
            if (event != null && event.action != "update" && event.record.channel == channelId) {
                onChange()
            }
        }
    }

    override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
        t?.message
    }
}

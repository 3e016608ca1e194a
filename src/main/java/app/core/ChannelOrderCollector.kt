package app.core

import androidx.datastore.preferences.core.Preferences
import kotlin.coroutines.CoroutineContext
import norrarix.ott.data.datastore.LiveTvOrderStore

/**
 * Maps each preferences snapshot to the stored channel order for [key].
 */
internal class ChannelOrderCollector constructor(
    private val target: Zp,
    private val store: LiveTvOrderStore,
    private val key: String,
) : Zp {
    override suspend fun emit(value: Any?) {
        // Any value other than Preferences throws here; a missing key passes null to toIdList.
        val ids = store.toIdList((value as Preferences)[store.channelOrderKey(key)])
        target.emit(ids)
    }
}

/**
 * Passes each value on to the downstream collector within [emitContext].
 */
internal class ContextSwitchingCollector(
    downstream: Zp,
    private val emitContext: CoroutineContext,
) : Zp {
    /**
     * Computed once from emitContext and reused by every emit.
     */
    private val contextState: Any? = f40.b(emitContext)
    private val emitBlock = Fi0(downstream, null)

    override suspend fun emit(value: Any?) {
        jv0.x(emitContext, value, contextState, emitBlock)
    }
}

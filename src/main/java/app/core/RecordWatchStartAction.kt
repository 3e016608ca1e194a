/*
 * Coroutine body that passes the watch record view model, the id and the kind string to the player
 * view model's recordWatchStart and ignores the scope it receives.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.player.WatchRecordViewModel
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

class RecordWatchStartAction(val vm: TvPlayerViewModel, val record: WatchRecordViewModel, val id: Int, val kind: String) :
        suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(p1: CoroutineScope) {
            vm.recordWatchStart(
                record,
                id,
                kind
            )
        }

    }

package app.core

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

private class StartOnceCollector(
        private val started: Ref.BooleanRef,
        private val downstream: FlowCollector<LoadState>,
) : FlowCollector<Int> {
        private suspend fun emitOnce(index: Int) {
            if (index <= 0 || started.element) return
            started.element = true
            downstream.emit(LoadState.START)
        }

        override suspend fun emit(value: Int) = emitOnce(value)
    }

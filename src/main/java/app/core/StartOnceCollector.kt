package app.core

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlin.jvm.internal.Ref

private class StartOnceCollector(
        private val started: Ref.BooleanRef,
        private val downstream: FlowCollector<SharingCommand>,
) : FlowCollector<Int> {
        private suspend fun emitOnce(index: Int) {
            if (index <= 0 || started.element) return
            started.element = true
            downstream.emit(SharingCommand.START)
        }

        override suspend fun emit(value: Int) = emitOnce(value)
    }

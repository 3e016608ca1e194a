/*
 * Keeps an Int in a shared flow that replays one element, and emits the initial value on
 * construction so value always has an element. value and addDelta both read the newest buffered
 * slot under the flow's lock.
 */
package app.core

import kotlinx.coroutines.flow.StateFlow

/** Int shared flow whose value is its most recently replayed element. */
class IntSharedQueue(initialValue: Int, extraBufferCapacity: Int, onBufferOverflow: OverflowStrategy) :
    SharedFlowBase(
        replay = 1,
        bufferCapacity = extraBufferCapacity,
        overflow = onBufferOverflow
    ), StateFlow<Int> {
    init {
        tryEmit(initialValue)
    }
    override val value: Int get() = synchronized(this) {
        // The index reduces to head + bufferSize - 1, the last slot; with head 4 and bufferSize 2
        // it reads slot 5.
        FlowBuffers.getBufferAt(buffer!!, replayIndex + (head() + bufferSize - replayIndex).toInt() - 1L) as Int
    }
    fun addDelta(i: Int) { synchronized(this) { tryEmit(FlowBuffers.getBufferAt(buffer!!, replayIndex + (head() + bufferSize - replayIndex).toInt() - 1L) as Int + i) } }
}

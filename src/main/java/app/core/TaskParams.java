/*
 * Immutable holder of three objects and a count. It is filled either from a flow, a channel source
 * and a coroutine context, or from three ListOperatorFactory instances.
 */
package app.core;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.Flow;

public final class TaskParams {
    public final Object first;
    public final int count;
    public final Object second;
    public final Object third;

    /**
     * In this form, first holds the flow, second the channel source and third the context.
     */
    public TaskParams(int count, CoroutineContext coroutineContext, ChannelSource channelSource, Flow flow) {
        this.first = flow;
        this.count = count;
        this.second = channelSource;
        this.third = coroutineContext;
    }

    public TaskParams(ListOperatorFactory first, ListOperatorFactory second, ListOperatorFactory third, int count) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.count = count;
    }
}

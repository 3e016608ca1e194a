/*
 * Wraps one captured argument and a selector into a two-argument Kotlin function: invoke forwards
 * the captured value and both call arguments to one of four PocketBaseRepository request builders,
 * chosen by the selector.
 */
package norrarix.ott.data.remote.pocketbase;

import kotlin.jvm.functions.Function2;

import okhttp3.RequestBody;

public final class PocketBaseFunctionAdapter implements Function2 {

    public final int selector; // which heartbeat call to make
    public final Object target; // captured first argument

    public PocketBaseFunctionAdapter(Object target, int selector) {
        this.target = target;
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object a, Object b) {

        // Any selector other than 0, 1 or 2 falls to default, so selector 7, for example, builds a
        // createViewerHeartbeat request. Only that branch expects target to be a RequestBody, and
        // the others cast it to String.
        switch (selector) {
            default:
                // createViewerHeartbeat
                return PocketBaseRepository$createViewerHeartbeat$2.buildRequest((RequestBody) target, (String) a, (String) b);
            case 0:
                // deleteViewerHeartbeat
                return PocketBaseRepository$deleteViewerHeartbeat$2.buildRequest((String) target, (String) a, (String) b);
            case 1:
                // getLiveViewerCount
                return PocketBaseRepository$getLiveViewerCount$2.buildRequest((String) target, (String) a, (String) b);
            case 2:
                // purgeStaleViewers
                return PocketBaseRepository$purgeStaleViewers$2.buildRequest((String) target, (String) a, (String) b);
        }
    }
}

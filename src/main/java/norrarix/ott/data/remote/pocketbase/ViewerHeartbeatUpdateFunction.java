/*
 * Two-argument Kotlin function that captures a viewer id and a request body, then on invoke passes
 * them with its two String arguments to the updateViewerHeartbeat request builder.
 */
package norrarix.ott.data.remote.pocketbase;

import kotlin.jvm.functions.Function2;

import okhttp3.RequestBody;

public final class ViewerHeartbeatUpdateFunction implements Function2 {

    public final String viewerId;
    public final RequestBody heartbeatState;

    public ViewerHeartbeatUpdateFunction(String viewerId, RequestBody heartbeatState) {
        this.viewerId = viewerId;
        this.heartbeatState = heartbeatState;
    }

    @Override
    public final Object invoke(Object a, Object b) {
        return PocketBaseRepository$updateViewerHeartbeat$2.buildRequest(
                this.viewerId, this.heartbeatState, (String) a, (String) b);
    }
}

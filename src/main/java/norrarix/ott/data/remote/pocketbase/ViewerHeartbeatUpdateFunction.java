package norrarix.ott.data.remote.pocketbase;

import kotlin.jvm.functions.Function2;

import app.core.bU;
import app.core.dU;

/**
 * Binds viewerId and heartbeatState for the update request.
 */
public final class ViewerHeartbeatUpdateFunction implements Function2 {

    public final String viewerId;
    public final dU heartbeatState;

    public ViewerHeartbeatUpdateFunction(String viewerId, bU heartbeatState) {
        this.viewerId = viewerId;
        this.heartbeatState = heartbeatState;
    }

    @Override
    public final Object invoke(Object a, Object b) {
        // a and b must be Strings or null, or the casts throw.
        return PocketBaseRepository$updateViewerHeartbeat$2.buildRequest(
                this.viewerId, (bU) this.heartbeatState, (String) a, (String) b);
    }
}

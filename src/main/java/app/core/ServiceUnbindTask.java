/*
 * A background task that acts on a ServiceConnector in one of two ways, chosen by kind. Kind 0
 * unlinks the connector's death recipient from the service binder and clears the service and the
 * bound flag. Any other kind drops one pending call under the connector's lock, and disconnects
 * only when no calls remain.
 */
package app.core;

public final class ServiceUnbindTask extends BackgroundTask {
    public final int kind;
    public final Object target;

    public ServiceUnbindTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void perform() {
        switch (this.kind) {
            case 0: {
                ConnectorDeathRecipient recipient = (ConnectorDeathRecipient) this.target;
                ServiceConnector connector = recipient.connector;
                connector.logger.log("unlinkToDeath");
                // This branch requires service to be non-null, because asBinder is called on it
                // with no check.
                connector.service.asBinder().unlinkToDeath(connector.deathRecipient, 0);
                ServiceConnector connector1 = recipient.connector;
                connector1.service = null;
                connector1.bound = false;
                return;
            }
            default: {
                Object lock = ((ServiceConnector) this.target).lock;
                synchronized (lock) {
                    ServiceConnector connector = (ServiceConnector) this.target;
                    // A count that is already 0 is left as is. For example, 2 becomes 1 and the
                    // connection stays open, while 1 becomes 0 and falls through to unbind.
                    if (connector.pendingCalls.get() > 0 && connector.pendingCalls.decrementAndGet() > 0) {
                        connector.logger.log("Leaving the connection open for other ongoing calls.");
                    } else {
                        // When service is null there is nothing to unbind, but afterUnbind still
                        // runs.
                        if (connector.service != null) {
                            connector.logger.log("Unbind from service.");
                            connector.context.unbindService(connector.connection);
                            connector.bound = false;
                            connector.service = null;
                            connector.connection = null;
                        }
                        connector.afterUnbind();
                    }
                }
                return;
            }
        }
    }
}

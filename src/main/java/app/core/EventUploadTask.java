/*
 * Runnable that forwards one payload to a bound service on behalf of an EventOwner. kind selects
 * the payload type: 0 is a user property, 1 an event parcel, and any other value a conditional
 * property. Every branch first reads the owner's service. With none bound, the data is dropped
 * with an error log. Otherwise the payload, or null when skipPayload is set, is sent together with
 * eventData, and the owner's idle timeout is reset.
 */
package app.core;

public final class EventUploadTask implements Runnable {
    public final int kind;
    public final EventData eventData;
    public final boolean skipPayload;
    public final ParcelPayload payload;
    public final EventOwner owner;

    /**
     * kind must match the payload's runtime type, because run casts payload according to kind
     * alone.
     */
    public EventUploadTask(EventOwner owner, EventData eventData, boolean skipPayload, ParcelPayload payload, int kind) {
        this.kind = kind;
        this.eventData = eventData;
        this.skipPayload = skipPayload;
        this.payload = payload;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                EventOwner owner = this.owner;
                ServiceInterface service = owner.service;
                // The service is read once into a local, so the null check and the send use the
                // same reference.
                if (service == null) {
                    owner.logger().error.log("Discarding data. Failed to set user property");
                } else {
                    EventData eventData = this.eventData;
                    Checks.requireNonNull(eventData);
                    owner.send(service, skipPayload ? null : (UserProperty) this.payload, eventData);
                    // The timeout is reset only on the send path; discarded data leaves it
                    // untouched.
                    owner.resetIdleTimeout();
                }
                return;
            }
            case 1: {
                EventOwner owner = this.owner;
                ServiceInterface service = owner.service;
                if (service == null) {
                    owner.logger().error.log("Discarding data. Failed to send event to service");
                } else {
                    EventData eventData = this.eventData;
                    Checks.requireNonNull(eventData);
                    owner.send(service, skipPayload ? null : (EventParcel) this.payload, eventData);
                    owner.resetIdleTimeout();
                }
                return;
            }
            default: {
                EventOwner owner = this.owner;
                ServiceInterface service = owner.service;
                if (service == null) {
                    owner.logger().error.log("Discarding data. Failed to send conditional user property to service");
                } else {
                    EventData eventData = this.eventData;
                    Checks.requireNonNull(eventData);
                    owner.send(service, skipPayload ? null : (ConditionalProperty) this.payload, eventData);
                    owner.resetIdleTimeout();
                }
                return;
            }
        }
    }

    /**
     * Always sets kind 2, so run takes the conditional-property branch; the final parameter is not
     * stored.
     */
    public EventUploadTask(EventOwner owner, EventData eventData, boolean skipPayload, ConditionalProperty payload, ConditionalProperty unusedProperty) {
        this.kind = 2;
        this.eventData = eventData;
        this.skipPayload = skipPayload;
        this.payload = payload;
        this.owner = owner;
    }
}

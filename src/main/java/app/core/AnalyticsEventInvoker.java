/*
 * Wraps one analytics callback as a ListenerSet.Event, so the listener set can deliver it to each
 * AnalyticsListener it holds. The constructor captures an event time, a name and two long values.
 * invoke casts the listener and passes all of them to one of two static DefaultAnalyticsCollector
 * helpers, chosen by the variant.
 */
package app.core;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

public final class AnalyticsEventInvoker implements ListenerSet.Event {
    public final int variant;
    public final AnalyticsListener.EventTime eventTime;
    public final String name;
    public final long startMs;
    public final long durationMs;

    public AnalyticsEventInvoker(AnalyticsListener.EventTime eventTime, String str, long j, long j2, int i) {
        this.variant = i;
        this.eventTime = eventTime;
        this.name = str;
        this.startMs = j;
        this.durationMs = j2;
    }

    @Override // androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object listener) {
        // Variant 0 selects the first helper. Every other value, not only 1, falls through to the
        // second.
        switch (this.variant) {
            case 0:
                DefaultAnalyticsCollector.f(this.eventTime, this.name, this.startMs, this.durationMs, (AnalyticsListener) listener);
                break;
            default:
                DefaultAnalyticsCollector.y(this.eventTime, this.name, this.startMs, this.durationMs, (AnalyticsListener) listener);
                break;
        }
    }
}

/*
 * Delivers one media load event to each registered analytics listener as a ListenerSet.Event. The
 * event time, load info and media load data are captured at construction. invoke receives each
 * listener in turn and casts it to AnalyticsListener. It then forwards the four values to a static
 * DefaultAnalyticsCollector method chosen by variant: s0 for 0, s for 1, Z for any other value.
 */
package app.core;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

public final class LoadEventNotifier implements ListenerSet.Event {

    // Fields
    public final int variant;
    public final AnalyticsListener.EventTime eventTime;
    public final LoadEventInfo loadInfo;
    public final MediaLoadData mediaLoadData;

    /**
     * The fourth argument is the variant; the same three captured values are reused for every
     * listener the set notifies.
     */
    public LoadEventNotifier(AnalyticsListener.EventTime eventTime, LoadEventInfo loadInfo, MediaLoadData mediaLoadData, int n) {
        this.variant = n;
        this.eventTime = eventTime;
        this.loadInfo = loadInfo;
        this.mediaLoadData = mediaLoadData;
    }

    @Override // androidx.media3.common.util.ListenerSet$Event.invoke
    public final void invoke(Object object) {
        switch (this.variant) {
            case 0:
                MediaLoadData mediaLoadData = this.mediaLoadData;
                AnalyticsListener analyticsListener = (AnalyticsListener)object;
                DefaultAnalyticsCollector.s0(this.eventTime, this.loadInfo, mediaLoadData, analyticsListener);
                return;
            case 1:
                MediaLoadData mediaLoadData2 = this.mediaLoadData;
                AnalyticsListener analyticsListener2 = (AnalyticsListener)object;
                DefaultAnalyticsCollector.s(this.eventTime, this.loadInfo, mediaLoadData2, analyticsListener2);
                return;
            default:
                MediaLoadData mediaLoadData3 = this.mediaLoadData;
                AnalyticsListener analyticsListener3 = (AnalyticsListener)object;
                DefaultAnalyticsCollector.Z(this.eventTime, this.loadInfo, mediaLoadData3, analyticsListener3);
        }
    }
}

/*
 * Adapts a FragmentedMp4Extractor to two callbacks. As a TrackMapper, apply passes each Track
 * through the extractor's modifyTrack. As a SeiConsumer, consume passes the presentation time and
 * SEI buffer, together with the extractor, to a static FragmentedMp4Extractor method.
 */
package app.core;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.ReorderingSeiMessageQueue;
import androidx.media3.extractor.mp4.FragmentedMp4Extractor;
import androidx.media3.extractor.mp4.Track;

public final class Mp4SeiTrackHandler implements TrackMapper, ReorderingSeiMessageQueue.SeiConsumer {
    public final FragmentedMp4Extractor extractor;

    public Mp4SeiTrackHandler(FragmentedMp4Extractor fragmentedMp4Extractor) {
        this.extractor = fragmentedMp4Extractor;
    }

    @Override
    public Object apply(Object track) {
        return this.extractor.modifyTrack((Track) track);
    }

    @Override
    public void consume(long presentationTimeUs, ParsableByteArray seiBuffer) {
        FragmentedMp4Extractor.a(this.extractor, presentationTimeUs, seiBuffer);
    }
}

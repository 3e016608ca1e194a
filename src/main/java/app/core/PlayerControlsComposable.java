/*
 * Captures every argument of one PlayerControls call so the Compose runtime can run it again when
 * its scope restarts. invoke receives the composer and a changed value. It ignores that value
 * apart from unboxing it, then replays the stored arguments with three refreshed flag words. Those
 * three changed fields carry the per-parameter change bits from the first call into the replay,
 * and any value or callback stored here is reused unchanged until a new instance is built.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PlayerControlsComposable implements Function2 {
    public final Function0 onNext;
    public final Function1 $onVolumeChanged;
    public final Function1 $onSpeedChanged;
    public final List $playlist;
    public final Function1 $onMarkTime;
    public final Function0 $onForward;
    public final ExoPlayer $player;
    public final Function0 $onPause;
    public final List $availableAudioTracks;
    public final String $subtitle;
    public final Function0 $onPrevious;
    public final String $title;
    public final boolean $isPlaying;
    public final Modifier $modifier;
    public final List $availableChapters;
    public final List $availableSubtitleTracks;
    /**
     * First flag word; bit 0 is set on it before the replay.
     */
    public final int $$changed;
    public final Function0 $onFullscreen;
    /**
     * Position and duration are kept as raw longs and passed through exactly as received.
     */
    public final long $position;
    public final Function0 $onSettings;
    public final int $controlSize;
    public final Function1 $onTrackSelected;
    public final Function0 $onClose;
    /**
     * Second and third flag words exist because one int cannot hold flags for this many
     * parameters.
     */
    public final int $$changed1;
    public final Function0 $onRewind;
    public final boolean $isLoading;
    public final Function1 $onSeek;
    public final long $duration;
    public final int $$changed2;
    public final Function0 $onPlay;
    public final Function0 $onBack;

    /**
     * Parameters arrive in the order PlayerControls takes them; only the field declarations are in
     * a different order.
     */
    public PlayerControlsComposable(ExoPlayer player, boolean isPlaying, boolean isLoading, List availableAudioTracks, List availableChapters, List availableSubtitleTracks, String title, List playlist, String subtitle, Function0 onBack, Function1 onSeek, long position, long duration, Function0 onPlay, Function0 onPause, Function0 onNext, Function0 onPrevious, Function0 onRewind, Function0 onForward, Function0 onSettings, Function1 onTrackSelected, Function1 onSpeedChanged, Function1 onVolumeChanged, Function0 onFullscreen, Function0 onClose, int controlSize, Function1 onMarkTime, Modifier modifier, int changed, int changed1, int changed2) {
        this.$player = player;
        this.$isPlaying = isPlaying;
        this.$isLoading = isLoading;
        this.$availableAudioTracks = availableAudioTracks;
        this.$availableChapters = availableChapters;
        this.$availableSubtitleTracks = availableSubtitleTracks;
        this.$title = title;
        this.$playlist = playlist;
        this.$subtitle = subtitle;
        this.$onBack = onBack;
        this.$onSeek = onSeek;
        this.$position = position;
        this.$duration = duration;
        this.$onPlay = onPlay;
        this.$onPause = onPause;
        this.onNext = onNext;
        this.$onPrevious = onPrevious;
        this.$onRewind = onRewind;
        this.$onForward = onForward;
        this.$onSettings = onSettings;
        this.$onTrackSelected = onTrackSelected;
        this.$onSpeedChanged = onSpeedChanged;
        this.$onVolumeChanged = onVolumeChanged;
        this.$onFullscreen = onFullscreen;
        this.$onClose = onClose;
        this.$controlSize = controlSize;
        this.$onMarkTime = onMarkTime;
        this.$modifier = modifier;
        this.$$changed = changed;
        this.$$changed1 = changed1;
        this.$$changed2 = changed2;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Only the first word gets bit 0 ORed in; the other two words are refreshed without it, on
        // the call below.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        ((Integer) changed).getClass();
        // The composer argument must be a Composer, or the cast throws. The stored arguments
        // follow in the same order as the constructor, then the composer and the three flag words.
        LiveTvControls.PlayerControls(this.$player, this.$isPlaying, this.$isLoading, this.$availableAudioTracks, this.$availableChapters, this.$availableSubtitleTracks, this.$title, this.$playlist, this.$subtitle, this.$onBack, this.$onSeek, this.$position, this.$duration, this.$onPlay, this.$onPause, this.onNext, this.$onPrevious, this.$onRewind, this.$onForward, this.$onSettings, this.$onTrackSelected, this.$onSpeedChanged, this.$onVolumeChanged, this.$onFullscreen, this.$onClose, this.$controlSize, this.$onMarkTime, this.$modifier, (Composer) composer, updateChangedFlags, RecomposeScopeImplKt.updateChangedFlags(this.$$changed1), RecomposeScopeImplKt.updateChangedFlags(this.$$changed2));
        return Unit.INSTANCE;
    }
}

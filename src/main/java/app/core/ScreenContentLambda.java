/*
 * Keeps the arguments of one composable call so that call can be made again later with the same
 * values. Each constructor stores its arguments in shared Object-typed slots and records a kind.
 * invoke(composer, changed) casts the slots back and calls the matching composable. Each slot
 * holds different types depending on kind. Before rendering, every branch sets the lowest changed
 * bit and passes the flags through updateChangedFlags, then returns Unit.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.focus.FocusRequester;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import norrarix.ott.data.catalog.user.UserPlaylist;
import norrarix.ott.data.remote.subtitles.OpenSubtitle;

public final class ScreenContentLambda implements Function2 {
    /**
     * Changed flags from the first call; each invoke ORs in 1 before use, so a stored 6 is passed
     * on as updateChangedFlags(7).
     */
    public final int $$changed;
    /**
     * Always a no-argument function, though its role depends on kind.
     */
    public final Function0 $channels;
    /**
     * Holds a channel item in kind 0, a list in kinds 1 and 2, a focus requester in kind 3 and a
     * playlist in kind 4.
     */
    public final Object $currentChannel;
    public final boolean $hasCurrent;
    /**
     * Holds a one-argument function in kinds 0 to 2 and a focus requester in kinds 3 and 4.
     */
    public final Object $onChannelClick;
    /**
     * Holds a no-argument function in kinds 0, 3 and 4, a one-argument function in kind 1 and a
     * subtitle in kind 2.
     */
    public final Object $onDismiss;
    /**
     * Holds a focus requester in kinds 0, 3 and 4, a second list in kind 1 and a string in kind 2.
     */
    public final Object $requester;
    // Selects which composable invoke() renders with the captured arguments.
    public final int kind;

    /**
     * Kind 0: the two no-argument functions go into $channels then $onDismiss, and the
     * one-argument function into $onChannelClick.
     */
    public ScreenContentLambda(ChannelItem2 channelItem2, boolean z, FocusRequester focusRequester, Function0 function0, Function0 function02, Function1 function1, int i) {
        this.kind = 0;
        this.$currentChannel = channelItem2;
        this.$hasCurrent = z;
        this.$requester = focusRequester;
        this.$channels = function0;
        this.$onDismiss = function02;
        this.$onChannelClick = function1;
        this.$$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each branch casts the slots to the types its constructor stored, so kind and slot
        // contents must stay in step or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The second argument is unboxed only to check its type; the stored flags, not the
                // passed ones, drive updateChangedFlags.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                Function0 function0 = (Function0) this.$onDismiss;
                Function1 function1 = (Function1) this.$onChannelClick;
                AudioSyncOverlayKt.EventCard((ChannelItem2) this.$currentChannel, this.$hasCurrent, (FocusRequester) this.$requester, this.$channels, function0, function1, composer, updateChangedFlags);
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                ComposeListScreen.show((List) this.$currentChannel, (List) this.$requester, this.$hasCurrent, (Function1) this.$onChannelClick, (Function1) this.$onDismiss, this.$channels, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                TvPlayerScreenKt.TvSubtitleOverlay((List) this.$currentChannel, this.$hasCurrent, (String) this.$requester, (OpenSubtitle) this.$onDismiss, (Function1) this.$onChannelClick, this.$channels, composer3, updateChangedFlags3);
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags4 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                FocusComposable.show(this.$hasCurrent, (FocusRequester) this.$requester, (FocusRequester) this.$currentChannel, this.$channels, (FocusRequester) this.$onChannelClick, (Function0) this.$onDismiss, composer4, updateChangedFlags4);
                return Unit.INSTANCE;
            // Any kind outside 0 to 3 renders a playlist row; the only constructor that produces
            // this is the one setting kind 4.
            default:
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags5 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                TvXtreamComponents.PlaylistRow((UserPlaylist) this.$currentChannel, this.$hasCurrent, (FocusRequester) this.$requester, (FocusRequester) this.$onChannelClick, this.$channels, (Function0) this.$onDismiss, composer5, updateChangedFlags5);
                return Unit.INSTANCE;
        }
    }

    /**
     * Kind 1: the second list goes into $requester, and the two one-argument functions into
     * $onChannelClick then $onDismiss.
     */
    public ScreenContentLambda(List list, List list2, boolean z, Function1 function1, Function1 function12, Function0 function0, int i) {
        this.kind = 1;
        this.$currentChannel = list;
        this.$requester = list2;
        this.$hasCurrent = z;
        this.$onChannelClick = function1;
        this.$onDismiss = function12;
        this.$channels = function0;
        this.$$changed = i;
    }

    /**
     * Kind 3: the second focus requester lands in $currentChannel and the third in
     * $onChannelClick; invoke passes them back in parameter order.
     */
    public ScreenContentLambda(boolean z, FocusRequester focusRequester, FocusRequester focusRequester2, Function0 function0, FocusRequester focusRequester3, Function0 function02, int i) {
        this.kind = 3;
        this.$hasCurrent = z;
        this.$requester = focusRequester;
        this.$currentChannel = focusRequester2;
        this.$channels = function0;
        this.$onChannelClick = focusRequester3;
        this.$onDismiss = function02;
        this.$$changed = i;
    }

    /**
     * Kind 2: the string goes into $requester and the subtitle into $onDismiss.
     */
    public ScreenContentLambda(List list, boolean z, String str, OpenSubtitle openSubtitle, Function1 function1, Function0 function0, int i) {
        this.kind = 2;
        this.$currentChannel = list;
        this.$hasCurrent = z;
        this.$requester = str;
        this.$onDismiss = openSubtitle;
        this.$onChannelClick = function1;
        this.$channels = function0;
        this.$$changed = i;
    }

    /**
     * Kind 4: the second focus requester goes into $onChannelClick, and the two no-argument
     * functions into $channels then $onDismiss.
     */
    public ScreenContentLambda(UserPlaylist userPlaylist, boolean z, FocusRequester focusRequester, FocusRequester focusRequester2, Function0 function0, Function0 function02, int i) {
        this.kind = 4;
        this.$currentChannel = userPlaylist;
        this.$hasCurrent = z;
        this.$requester = focusRequester;
        this.$onChannelClick = focusRequester2;
        this.$channels = function0;
        this.$onDismiss = function02;
        this.$$changed = i;
    }
}

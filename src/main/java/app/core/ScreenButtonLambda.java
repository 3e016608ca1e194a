/*
 * Builds the body of one of nine small Compose buttons, chosen by kind and each wired to a shared
 * MutableState: two on the home screen, one on the profile screen, four on settings and two on the
 * Xtream screens. Every branch runs the same sequence: skip when allowed, open a trace section if
 * tracing, remember a click handler inside a replace group, emit the button, and close the trace
 * section. Every branch except case 7 emits a TextButton with a fixed label lambda; case 7 emits
 * an IconButton whose icon lambda also receives the state.
 */
package app.core;

import androidx.compose.material3.ButtonKt;
import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ScreenButtonLambda implements Function2 {
    /**
     * Branch selector: 0 and 1 are home, 2 is profile, 3 to 6 are settings and 7 is the Xtream
     * form icon button. Every other value, negative ones included, falls to the playlists button.
     */
    public final int kind;
    /**
     * The state each new click handler is built around. Because the handler is remembered,
     * recomposition keeps the handler built on first composition at that slot, along with the
     * MutableState it captured then.
     */
    public final MutableState state;

    public ScreenButtonLambda(int kind, MutableState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        int kind = this.kind;
        // The changed bitmask arrives boxed as a Number, and only its low two bits are tested
        // below.
        int intValue = ((Number) changedArg).intValue();
        switch (kind) {
            case 0: {
                Composer composer = (Composer) composerArg;
                // Low two bits equal to 2 is the only pattern under which the body may be skipped,
                // and only when the composer also reports skipping. For example, 6 gives 6 & 3 = 2
                // and may skip, while 7 gives 3 and always runs the body.
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    // Skipping leaves the output already emitted for this group in place instead
                    // of rebuilding it.
                    composer.skipToGroupEnd();
                } else {
                    // Trace start and end are each guarded by isTraceInProgress, so nothing is
                    // recorded when tracing is off; the key and string only identify the section
                    // in the trace.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1355284743, intValue, -1, "norrarix.ott.presentation.home.HomeScreen.<anonymous> (HomeScreen.kt:263)");
                    }
                    // Each case opens its replace group with its own key, so a handler remembered
                    // by one case is not handed back to another.
                    composer.startReplaceGroup(-1661346637);
                    Object rememberedValue = composer.rememberedValue();
                    // getEmpty() is the sentinel the composer returns for a slot that holds
                    // nothing yet, and it is compared by identity.
                    Object empty = Composer.Companion.getEmpty();
                    MutableState mutableState = this.state;
                    // Only the first composition at this slot builds the ClickAction. Later runs
                    // reuse the stored object, which keeps onClick stable for TextButton.
                    if (rememberedValue == empty) {
                        rememberedValue = new ClickAction(5, mutableState);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    // Every handler type used across the cases is cast to Function0, so any
                    // replacement handler must implement it.
                    Function0 onClick = (Function0) rememberedValue;
                    // endReplaceGroup pairs with the startReplaceGroup above and comes before the
                    // button, so the button's content sits outside the remember group.
                    composer.endReplaceGroup();
                    // Only onClick and the label lambda are supplied. The null and false arguments
                    // stand for parameters left to TextButton's defaults, and the two trailing
                    // ints are the changed and default bitmasks Compose expects.
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, (Function3) HomeScreenLambdas.buttonLabel, composer, 805306374, 510);
                    // Closes the trace section opened above, again only while tracing is active.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            // Second home-screen button: same flow as case 0, with its own group key, ClickAction
            // id 6 instead of 5, and the nested label.
            case 1: {
                Composer composer = (Composer) composerArg;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-812307460, intValue, -1, "norrarix.ott.presentation.home.HomeScreen.<anonymous>.<anonymous> (HomeScreen.kt:284)");
                    }
                    composer.startReplaceGroup(-878356564);
                    Object rememberedValue = composer.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    MutableState mutableState = this.state;
                    if (rememberedValue == empty) {
                        rememberedValue = new ClickAction(6, mutableState);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 onClick = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, (Function3) HomeScreenLambdas.nestedButtonLabel, composer, 805306374, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            // Profile button; unlike the home cases, its handler is a ProfileAction with id 21,
            // built around the same state field.
            case 2: {
                Composer composer = (Composer) composerArg;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1110547328, intValue, -1, "norrarix.ott.presentation.profile.ProfileScreen.<anonymous> (ProfileScreen.kt:316)");
                    }
                    composer.startReplaceGroup(888572226);
                    Object rememberedValue = composer.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    MutableState mutableState = this.state;
                    if (rememberedValue == empty) {
                        rememberedValue = new ProfileAction(21, mutableState);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 onClick = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, (Function3) ButtonContentKt.profileButtonLabel, composer, 805306374, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            // Cases 3 to 6 are the settings buttons. They use BooleanStateSetter ids 0, 1, 2 and 3
            // in case order, paired with the fourth, first, second and third labels.
            case 3: {
                Composer composer = (Composer) composerArg;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1719734587, intValue, -1, "norrarix.ott.presentation.settings.SettingsScreen.<anonymous> (SettingsScreen.kt:257)");
                    }
                    composer.startReplaceGroup(-1797978029);
                    Object rememberedValue = composer.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    MutableState mutableState = this.state;
                    if (rememberedValue == empty) {
                        rememberedValue = new BooleanStateSetter(0, mutableState);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 onClick = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, (Function3) SettingsContent.fourthButtonLabel, composer, 805306374, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            // Case 4 pairs setter id 1 with the first label, so case number, setter id and label
            // order do not line up.
            case 4: {
                Composer composer = (Composer) composerArg;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1609777580, intValue, -1, "norrarix.ott.presentation.settings.SettingsScreen.<anonymous> (SettingsScreen.kt:173)");
                    }
                    composer.startReplaceGroup(-1798112212);
                    Object rememberedValue = composer.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    MutableState mutableState = this.state;
                    if (rememberedValue == empty) {
                        rememberedValue = new BooleanStateSetter(1, mutableState);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 onClick = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, (Function3) SettingsContent.firstButtonLabel, composer, 805306374, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            // Case 5 pairs setter id 2 with the second label, under its own group key.
            case 5: {
                Composer composer = (Composer) composerArg;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-732756995, intValue, -1, "norrarix.ott.presentation.settings.SettingsScreen.<anonymous> (SettingsScreen.kt:201)");
                    }
                    composer.startReplaceGroup(-1798068945);
                    Object rememberedValue = composer.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    MutableState mutableState = this.state;
                    if (rememberedValue == empty) {
                        rememberedValue = new BooleanStateSetter(2, mutableState);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 onClick = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, (Function3) SettingsContent.secondButtonLabel, composer, 805306374, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            // Case 6 pairs setter id 3 with the third label.
            case 6: {
                Composer composer = (Composer) composerArg;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(493488796, intValue, -1, "norrarix.ott.presentation.settings.SettingsScreen.<anonymous> (SettingsScreen.kt:226)");
                    }
                    composer.startReplaceGroup(-1798029385);
                    Object rememberedValue = composer.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    MutableState mutableState = this.state;
                    if (rememberedValue == empty) {
                        rememberedValue = new BooleanStateSetter(3, mutableState);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 onClick = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, (Function3) SettingsContent.thirdButtonLabel, composer, 805306374, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            // Xtream form icon button: the click handler is FlagToggleAction id 10, and the same
            // state is also handed to the icon content.
            case 7: {
                Composer composer = (Composer) composerArg;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-1052253720, intValue, -1, "norrarix.ott.presentation.xtream.XtreamFormScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (XtreamModeScreens.kt:221)");
                    }
                    composer.startReplaceGroup(1152596690);
                    Object rememberedValue = composer.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    MutableState mutableState = this.state;
                    if (rememberedValue == empty) {
                        rememberedValue = new FlagToggleAction(10, mutableState);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 onClick = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    // rememberComposableLambda keeps one lambda instance across recompositions
                    // under its key, so the IconButton receives a stable content argument. The
                    // trailing ints differ from the TextButton cases because IconButton takes a
                    // different parameter list.
                    IconButtonKt.IconButton(onClick, null, false, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(1547015429, true, new IconContent(mutableState), composer, 54), composer, 196614, 30);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
            // Playlists button, reached for kind 8 and any other value outside 0 to 7; its handler
            // is FlagToggleAction id 11.
            default: {
                Composer composer = (Composer) composerArg;
                if ((intValue & 3) == 2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-898260317, intValue, -1, "norrarix.ott.presentation.xtream.XtreamPlaylistsScreen.<anonymous>.<anonymous> (XtreamModeScreens.kt:342)");
                    }
                    composer.startReplaceGroup(403157752);
                    Object rememberedValue = composer.rememberedValue();
                    Object empty = Composer.Companion.getEmpty();
                    MutableState mutableState = this.state;
                    if (rememberedValue == empty) {
                        rememberedValue = new FlagToggleAction(11, mutableState);
                        composer.updateRememberedValue(rememberedValue);
                    }
                    Function0 onClick = (Function0) rememberedValue;
                    composer.endReplaceGroup();
                    ButtonKt.TextButton(onClick, null, false, null, null, null, null, null, null, (Function3) PlaylistContent.playlistButtonLabel, composer, 805306374, 510);
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd();
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}

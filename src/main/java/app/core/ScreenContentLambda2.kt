/*
 * Composable content shared by three screens, chosen by the kind that each constructor fixes. Kind
 * 0 draws an onboarding step from its step number, kind 1 draws one season card in a lazy list,
 * and kind 2 draws one of three Xtream screens from the config state's ordinal. Each constructor
 * puts its captured values into the same six fields in its own order, so a field's type depends on
 * kind. Every callback handed to a child composable is stored in the composer's remembered slots
 * and rebuilt only when one of its checked keys changes. Open and close group calls must stay
 * balanced on each path.
 */
package app.core

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavController
import norrarix.ott.domain.model.Season
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.onboarding.OnboardingViewModel
import norrarix.ott.presentation.xtream.XtreamModeViewModel

// Shared content lambda for the onboarding steps (kind 0), the season list items (kind 1)
// and the Xtream mode screen (kind 2).
class ScreenContentLambda2 : Function4<Any?, Any?, Any?, Any?, Unit> {
    /**
     * 0, 1 or 2; invoke casts the captured fields according to this value, so it must match the
     * constructor that set them.
     */
    val kind: Int
    /**
     * Kind 0 holds the Context here, kind 1 the Season and kind 2 the XtreamModeViewModel.
     */
    val captured1: Any?
    val captured2: Any?
    val captured3: Any?
    val stateOne: MutableState<*>
    /**
     * The state whose value decides selection in kind 1, advances the onboarding step in kind 0
     * and receives StateUpdater writes in kind 2.
     */
    val stateTwo: MutableState<*>
    /**
     * Kind 0 holds the selection state here, kind 1 a String used as a click key, kind 2 the state
     * holding the optional Pair.
     */
    val captured5: Any?

    constructor(d: Context, b: MutableState<*>, c: MutableState<*>, u: MutableState<*>, f: NavController, e: OnboardingViewModel) {
        this.kind = 0
        this.captured1 = d
        this.captured2 = e
        this.captured3 = f
        this.stateOne = b
        this.stateTwo = c
        this.captured5 = u
    }

    /**
     * captured3 holds a Function3 that is passed on to the card's click action.
     */
    constructor(d: Season, e: TvDetail, b: MutableState<*>, f: Function3<*, *, *, *>, u: String, c: MutableState<*>) {
        this.kind = 1
        this.captured1 = d
        this.captured2 = e
        this.stateOne = b
        this.captured3 = f
        this.captured5 = u
        this.stateTwo = c
    }

    constructor(d: XtreamModeViewModel, b: MutableState<*>, e: State<*>, f: State<*>, c: MutableState<*>, u: MutableState<*>) {
        this.kind = 2
        this.captured1 = d
        this.stateOne = b
        this.captured2 = e
        this.captured3 = f
        this.stateTwo = c
        this.captured5 = u
    }

    /**
     * Parameter types follow kind: p1 is a scope, p2 the step, index or config state, p3 the
     * Composer and p4 the change flags.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        val c = this.stateTwo
        val b = this.stateOne
        val e = this.captured2
        val u = this.captured5
        val f = this.captured3
        val d = this.captured1
        when (this.kind) {
            0 -> {
                val scope = p1 as AnimatedContentScope
                val step = (p2 as Number).toInt()
                val composer = p3 as Composer
                val flags = (p4 as Number).toInt()
                if (isTraceInProgress()) {
                    traceEventStart(
                        -2034620025, flags, -1,
                        "norrarix.ott.presentation.onboarding.OnboardingScreen.<anonymous>.<anonymous>.<anonymous> (OnboardingScreen.kt:136)"
                    )
                }
                // Step 1 shows the input step, step 2 the selection step, and any other step opens
                // and closes an empty group, so nothing is drawn.
                if (step != 1) {
                    if (step != 2) {
                        composer.startReplaceGroup(852079859)
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(851137521)
                        val options = OnboardingComponents.options
                        val state = u as MutableState<*>
                        val value = state.value as OnboardingSelection?
                        composer.startReplaceGroup(27459847)
                        var selectAction = composer.rememberedValue()
                        // Remembered with no key, so the setter keeps the state instance from the
                        // first composition even if a later composition passes another one.
                        if (selectAction === Composer.Empty) {
                            selectAction = StateSetter(18, state)
                            composer.updateRememberedValue(selectAction)
                        }
                        val onSelect = selectAction as Function1<*, *>
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(27462542)
                        // Only the Context, view model and NavController instances are checked; b
                        // and u are captured without being checked.
                        val changed = composer.changedInstance(d as Context) or
                            composer.changedInstance(e as OnboardingViewModel) or
                            composer.changedInstance(f as NavController)
                        var screenAction = composer.rememberedValue()
                        if (changed || screenAction === Composer.Empty) {
                            screenAction = ScreenActionsLambda(d as Context, e as OnboardingViewModel, b, u as MutableState<*>, f as NavController)
                            composer.updateRememberedValue(screenAction)
                        }
                        val onContinue = screenAction as Function0<*>
                        composer.endReplaceGroup()
                        OnboardingComponents.selectionStep(value, onSelect, onContinue, composer, 48)
                        composer.endReplaceGroup()
                    }
                } else {
                    // Each step branch uses its own group key, so the remembered values of one
                    // step are never reused by another.
                    composer.startReplaceGroup(850809944)
                    val options = OnboardingComponents.options
                    val value = b.value as String?
                    composer.startReplaceGroup(27450088)
                    var setter = composer.rememberedValue()
                    if (setter === Composer.Empty) {
                        setter = StateSetter(17, b)
                        composer.updateRememberedValue(setter)
                    }
                    val onValueChange = setter as Function1<*, *>
                    // The next-step action gets its own group key through rememberedInNextGroup
                    // and, like the setter, is created once and never rebuilt.
                    var nextAction = ComposerGroups.rememberedInNextGroup(composer, 27452130)
                    if (nextAction === Composer.Empty) {
                        nextAction = StateAction(3, c)
                        composer.updateRememberedValue(nextAction)
                    }
                    val onNext = nextAction as Function0<*>
                    composer.endReplaceGroup()
                    OnboardingComponents.inputStep(432, composer, value, onNext, onValueChange)
                    composer.endReplaceGroup()
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
            1 -> {
                val scope = p1 as LazyItemScope
                val index = (p2 as Number).toInt()
                val composer = p3 as Composer
                var flags = (p4 as Number).toInt()
                // When the caller left bits 0x30 unset, the index is compared here: 32 marks it
                // changed and 16 unchanged.
                if ((0x30 and flags) == 0) {
                    flags = flags or if (composer.changed(index)) 32 else 16
                }
                // Skips only when bit 0x80 is set and the index is unchanged. For example,
                // incoming flags 0x80 with an unchanged index give 0x90, which is 144 and can
                // skip; a changed index gives 0xA0, which masks to 0x80 and runs the body.
                if ((flags and 0x91) == 144 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            706826878, flags, -1,
                            "norrarix.ott.presentation.details.TvDetailContent.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TvDetailScreen.kt:599)"
                        )
                    }
                    // Card numbers start at 1, so index 0 shows number 1.
                    val number = index + 1
                    val season = d as Season
                    val posterPath = season.posterPath
                    val backdropPath = (e as TvDetail).backdropPath
                    val value = c.value as Pair<*, *>?
                    val selected = value == Pair(season.seasonNumber, number)
                    composer.startReplaceGroup(-1740954234)
                    // Uses equality checks, not instance checks; stateTwo is passed to the action
                    // but is not a key, so a new state instance alone does not rebuild it.
                    val changed = composer.changed(season) or composer.changed(number) or composer.changed(b) or
                        composer.changed(f as Function3<*, *, *, *>) or composer.changed(u as String)
                    var clickAction = composer.rememberedValue()
                    if (changed || clickAction === Composer.Empty) {
                        clickAction = PlayerControlsAction(number, c, b, u as String, f as Function3<*, *, *, *>, season)
                        composer.updateRememberedValue(clickAction)
                    }
                    val onClick = clickAction as Function0<*>
                    composer.endReplaceGroup()
                    EpisodeCards.episodeCard(number, posterPath, backdropPath, selected, onClick, composer, 0)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                }
            }
            else -> {
                val scope = p1 as AnimatedContentScope
                val mode = p2 as TvXtreamConfigState
                val composer = p3 as Composer
                val flags = (p4 as Number).toInt()
                if (isTraceInProgress()) {
                    traceEventStart(
                        -322211188, flags, -1,
                        "norrarix.ott.presentation.tv.xtream.TvXtreamScreen.<anonymous>.<anonymous> (TvXtreamScreen.kt:135)"
                    )
                }
                val model = d as XtreamModeViewModel
                // Ordinal 0 is the mode home, 1 the MAC form and 2 the Xtream form; any other
                // ordinal throws through ComposeErrors.
                when (mode.ordinal) {
                    0 -> {
                        composer.startReplaceGroup(-1696537079)
                        // Reads the two observed states during composition, so their changes
                        // recompose this branch.
                        val items = (e as State<*>).value as List<*>?
                        val text = (f as State<*>).value as String?
                        composer.startReplaceGroup(-1696533412)
                        var firstToggle = composer.rememberedValue()
                        if (firstToggle === Composer.Empty) {
                            // Toggles 6 and 7 act on the same stateOne and are remembered with no
                            // key, so they are created once per composition position.
                            firstToggle = StateToggle(6, b)
                            composer.updateRememberedValue(firstToggle)
                        }
                        val firstAction = firstToggle as Function0<*>
                        var secondToggle = ComposerGroups.rememberedInNextGroup(composer, -1696531143)
                        if (secondToggle === Composer.Empty) {
                            secondToggle = StateToggle(7, b)
                            composer.updateRememberedValue(secondToggle)
                        }
                        val secondAction = secondToggle as Function0<*>
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(-1696528947)
                        // The model action and the model consumer are rebuilt whenever the view
                        // model instance changes, which keeps them from calling an older model.
                        val changedModel = composer.changedInstance(model)
                        var modelCall = composer.rememberedValue()
                        if (changedModel || modelCall === Composer.Empty) {
                            modelCall = ModelAction(model, 1)
                            composer.updateRememberedValue(modelCall)
                        }
                        val modelAction = modelCall as Function0<*>
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(-1696527088)
                        val changedModel1 = composer.changedInstance(model)
                        var modelInput = composer.rememberedValue()
                        if (changedModel1 || modelInput === Composer.Empty) {
                            modelInput = ModelConsumer(model, 16)
                            composer.updateRememberedValue(modelInput)
                        }
                        val modelConsumer = modelInput as Function1<*, *>
                        var stateInput = ComposerGroups.rememberedInNextGroup(composer, -1696525209)
                        if (stateInput === Composer.Empty) {
                            // Writes to stateTwo; created once, keyed on nothing.
                            stateInput = StateUpdater(23, c)
                            composer.updateRememberedValue(stateInput)
                        }
                        val stateUpdate = stateInput as Function1<*, *>
                        composer.endReplaceGroup()
                        val state = u as MutableState<*>
                        val pair = state.value as Pair<*, *>?
                        composer.startReplaceGroup(-1696521846)
                        var pairToggle = composer.rememberedValue()
                        if (pairToggle === Composer.Empty) {
                            // Acts on the pair's own state rather than stateOne, and is remembered
                            // once like the other toggles.
                            pairToggle = StateToggle(8, state)
                            composer.updateRememberedValue(pairToggle)
                        }
                        val pairAction = pairToggle as Function0<*>
                        composer.endReplaceGroup()
                        TvXtreamScreens.modeHome(
                            items, text, firstAction, secondAction, modelAction, modelConsumer, stateUpdate, pair,
                            pairAction, composer, 102239616
                        )
                    }
                    1 -> {
                        composer.startReplaceGroup(-1696552478)
                        composer.startReplaceGroup(-1696551171)
                        val changedModel = composer.changedInstance(model)
                        var submit = composer.rememberedValue()
                        // The submit handler takes four arguments and depends only on the view
                        // model instance.
                        if (changedModel || submit === Composer.Empty) {
                            submit = ModelSubmitAction(model)
                            composer.updateRememberedValue(submit)
                        }
                        val onSubmit = submit as Function4<*, *, *, *, *>
                        var back = ComposerGroups.rememberedInNextGroup(composer, -1696547878)
                        if (back === Composer.Empty) {
                            // Back toggles 4 and 5 both act on stateOne but belong to different
                            // form branches, each under its own group key.
                            back = StateToggle(4, b)
                            composer.updateRememberedValue(back)
                        }
                        val onBack = back as Function0<*>
                        composer.endReplaceGroup()
                        TvXtreamScreens.macFormScreen(onSubmit, onBack, composer, 48)
                    }
                    2 -> {
                        composer.startReplaceGroup(-1696544658)
                        composer.startReplaceGroup(-1696543444)
                        val changedModel = composer.changedInstance(model)
                        var submit = composer.rememberedValue()
                        if (changedModel || submit === Composer.Empty) {
                            // Unlike the MAC form, the Xtream form gets a three-argument callback
                            // built from the model.
                            submit = ModelCallback(model, 4)
                            composer.updateRememberedValue(submit)
                        }
                        val onSubmit = submit as Function3<*, *, *, *>
                        var back = ComposerGroups.rememberedInNextGroup(composer, -1696540678)
                        if (back === Composer.Empty) {
                            back = StateToggle(5, b)
                            composer.updateRememberedValue(back)
                        }
                        val onBack = back as Function0<*>
                        composer.endReplaceGroup()
                        TvXtreamScreens.xtreamForm(onSubmit, onBack, composer, 48)
                    }
                    else -> throw ComposeErrors.noBranchMatched(composer, -1696553433)
                }
                // Closes whichever ordinal branch group was opened above; the throwing branch
                // never reaches it.
                composer.endReplaceGroup()
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    }
}

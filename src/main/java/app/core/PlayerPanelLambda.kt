/*
 * One Function3 class serves as four different composable content lambdas: each secondary
 * constructor fixes kind and packs its arguments into the shared first-to-sixth and state slots,
 * whose meaning changes with kind. invoke receives a scope, the Composer and a changed-bits
 * integer, then dispatches on kind: 0 lists video links as dropdown items, 1 lists dub variants, 2
 * shows a download item inside a lazy list, and any other value shows the TV dub overlay. Every
 * click or selection handler is cached in the composition and rebuilt only when the inputs it is
 * keyed on change.
 */
package app.core

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.StringResources_androidKt
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.presentation.details.InlinePlayerViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * All slots are untyped and cast inside invoke, so each constructor's argument placement must
 * match the casts used for its kind.
 */
class PlayerPanelLambda private constructor(private val kind: Int, private val first: Any?, private val second: Any?, private val third: Any?, private val fourth: Any?, private val fifth: Any?, private val state: MutableState<*>, private val sixth: Any?) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Kind 2: first = action, second = link, third = holder, fourth = scope, fifth = text, sixth =
     * snackbarHostState.
     */
    constructor(snackbarHostState: SnackbarHostState, state: MutableState<*>, text: String, action: Function2<*, *, *>, link: VideoLink, scope: CoroutineScope, holder: ContentStateHolder) : this(2, action, link, holder, scope, text, state, snackbarHostState)

    /**
     * Kind 1: first = index, second = position, third = variants, fourth = viewModel, fifth =
     * context, sixth = selected.
     */
    constructor(variants: State<*>, viewModel: InlinePlayerViewModel, context: Context, index: Int?, position: Int?, selected: State<*>, state: MutableState<*>) : this(1, index, position, variants, viewModel, context, state, selected)

    /**
     * Kind 0: first = links, second = selectedLink, third = playerState, fourth = viewModel, fifth
     * = context, sixth = onSelect.
     */
    constructor(links: List<*>, selectedLink: VideoLink?, playerState: State<*>, viewModel: InlinePlayerViewModel, context: Context, onSelect: Function1<*, *>, state: MutableState<*>) : this(0, links, selectedLink, playerState, viewModel, context, state, onSelect)

    /**
     * Kind 3: first = scope, second = selected, third = tracks, fourth = focusState, fifth =
     * focusRequester, state = visible, sixth = onSelect.
     */
    constructor(onSelect: Function1<*, *>, scope: CoroutineScope, tracks: State<*>, visible: MutableState<*>, selected: State<*>, focusState: MutableState<*>, focusRequester: FocusRequester) : this(3, scope, selected, tracks, focusState, focusRequester, visible, onSelect)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (kind) {
            0 -> {
                val scope = p1 as ColumnScope
                // p3 carries the changed-bits integer that Compose passes to a composable lambda.
                val composer = p2 as Composer
                val int = (p3 as Number).toInt()
                // The body is skipped only when the composer is skipping and int and 0x11 equals
                // 0x10; e.g. int = 16 gives 16 xor 16 = 0, so it can skip, while int = 17 gives 1
                // and always composes.
                if (((int and 0x11) xor 16) != 0 || !composer.skipping) {
                    // The trace start runs only while tracing, and traceEventEnd at the end of
                    // this branch closes it.
                    if (isTraceInProgress()) {
                        traceEventStart(-715049869, int, -1, "norrarix.ott.presentation.details.InlineVideoPlayer.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (InlinePlayer.kt:1370)")
                    }
                    composer.startReplaceGroup(-1760384777)
                    val obj = first as List<VideoLink>
                    // The sorted copy is remembered and recomputed only when the links list
                    // reports a change, so sorting is not repeated on every recomposition.
                    val changed = composer.changed(obj)
                    var objValue = composer.rememberedValue()
                    if (changed || objValue == Composer.Companion.Empty) {
                        objValue = obj.sortedWith(ListSortComparator(8))
                        composer.updateRememberedValue(objValue)
                    }
                    val list = objValue as List<VideoLink>
                    composer.endReplaceGroup()
                    val iterator = list.iterator()
                    while (iterator.hasNext()) {
                        val videoLink = iterator.next()
                        // A link counts as selected when its url equals the selected link's url.
                        val selectedLink = second as VideoLink?
                        val equals = videoLink.url == selectedLink?.url
                        // The item label content is remembered for this link together with its
                        // selected flag.
                        val obj2: ComposableLambda = ComposableLambdaKt.rememberComposableLambda(1056663909, true, VideoLinkItemContent(videoLink, equals), composer, 54)
                        composer.startReplaceGroup(450839929)
                        val changedInstance2 = composer.changed(equals)
                        val playerState = third as State<*>
                        val changedInstance4 = changedInstance2 or composer.changed(playerState)
                        val viewModel = fourth as InlinePlayerViewModel
                        val changedInstance = changedInstance4 or composer.changedInstance(viewModel)
                        val context = fifth as Context
                        val changedInstance3 = changedInstance or composer.changedInstance(context) or composer.changedInstance(videoLink)
                        val function = sixth as Function1<VideoLink, Unit>
                        val changedInstance5 = changedInstance3 or composer.changed(function)
                        var objValue2 = composer.rememberedValue()
                        // The click callback is rebuilt when the selected flag, playerState,
                        // viewModel, context, the link or onSelect changes; state is captured but
                        // is not a key.
                        if (changedInstance5 || objValue2 == Composer.Companion.Empty) {
                            val instance = ItemClickCallback(
                                equals,
                                viewModel,
                                context,
                                videoLink,
                                function,
                                state,
                                playerState
                            )
                            composer.updateRememberedValue(instance)
                            objValue2 = instance
                        }
                        composer.endReplaceGroup()
                        val function0 = objValue2 as Function0<Unit>
                        // Each link renders as one DropdownMenuItem with the remembered label and
                        // click callback.
                        AndroidMenu_androidKt.DropdownMenuItem(obj2 as Function2<Composer, Int, Unit>, function0, null, null, null, false, null, null, null, composer, 6, 508)
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    // Skipping leaves the previous output of this group in place.
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            1 -> {
                val scope2 = p1 as ColumnScope
                val composer2 = p2 as Composer
                val int2 = (p3 as Number).toInt()
                // The same skip rule as kind 0 applies to this body.
                if (((int2 and 0x11) xor 16) != 0 || !composer2.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(-812382796, int2, -1, "norrarix.ott.presentation.details.InlineVideoPlayer.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (InlinePlayer.kt:1418)")
                    }
                    val regex = timingLineRegex
                    // Items come from the variants state's current value, and reading it here ties
                    // this body to later changes of that state.
                    val list2 = (third as State<List<DubVariant>>).value
                    val iterator2 = list2.iterator()
                    while (iterator2.hasNext()) {
                        val dubVariant = iterator2.next()
                        // A variant is selected when its id equals the selected state's current
                        // string value.
                        val equals2 = dubVariant.id == (sixth as State<*>).value as String?
                        val obj3: ComposableLambda = ComposableLambdaKt.rememberComposableLambda(684651665, true, DubItemContent(dubVariant, equals2), composer2, 54)
                        composer2.startReplaceGroup(450934248)
                        val changed7 = composer2.changed(equals2)
                        val viewModel = fourth as InlinePlayerViewModel
                        val changedInstance3 = changed7 or composer2.changedInstance(viewModel)
                        val context = fifth as Context
                        val changedInstance5 = changedInstance3 or composer2.changedInstance(context) or composer2.changed(dubVariant)
                        val index = first as Int?
                        val changed5 = changedInstance5 or composer2.changed(index)
                        val position = second as Int?
                        val changed6 = changed5 or composer2.changed(position)
                        var objValue4 = composer2.rememberedValue()
                        // The callback is rebuilt when the selected flag, viewModel, context, the
                        // variant, index or position changes.
                        if (changed6 || objValue4 == Composer.Companion.Empty) {
                            val callback = ItemClickCallback(equals2, viewModel, context, dubVariant, index, position, state)
                            composer2.updateRememberedValue(callback)
                            objValue4 = callback
                        }
                        composer2.endReplaceGroup()
                        val function02 = objValue4 as Function0<Unit>
                        AndroidMenu_androidKt.DropdownMenuItem(obj3 as Function2<Composer, Int, Unit>, function02, null, null, null, false, null, null, null, composer2, 6, 508)
                    }
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer2.skipToGroupEnd()
                }
                return Unit
            }

            2 -> {
                val scope3 = p1 as LazyItemScope
                val composer3 = p2 as Composer
                val int3 = (p3 as Number).toInt()
                if (((int3 and 0x11) xor 16) != 0 || !composer3.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(1645094025, int3, -1, "norrarix.ott.presentation.details.QualityPickerSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MovieDetailScreen.kt:529)")
                    }
                    // The label comes from a string resource and is looked up each time this body
                    // composes.
                    val text = StringResources_androidKt.stringResource(norrarix.ott.R.string.download_without_subtitle, composer3, 0)
                    composer3.startReplaceGroup(972223627)
                    // The cached action is keyed on action, link, holder, scope and text; the
                    // snackbar host and state captured with it are not keys.
                    val changed9 = composer3.changed(first as Function2<*, *, *>) or composer3.changedInstance(second as VideoLink?) or composer3.changed(third as ContentStateHolder?) or composer3.changedInstance(fourth as CoroutineScope?) or composer3.changed(fifth as String?)
                    var objValue6 = composer3.rememberedValue()
                    if (changed9 || objValue6 == Composer.Companion.Empty) {
                        // PlaybackAction receives the snackbar host, state, text, action, link,
                        // scope and holder in that order.
                        val instance4 = PlaybackAction(sixth as SnackbarHostState, state as MutableState<Any?>, fifth as String, first as (VideoLink, ContentStateHolder) -> Unit, second as VideoLink, fourth as CoroutineScope, third as ContentStateHolder)
                        composer3.updateRememberedValue(instance4)
                        objValue6 = instance4
                    }
                    val function03 = objValue6 as Function0<Unit>
                    composer3.endReplaceGroup()
                    // The item is rendered with the resource text and with the cached action as
                    // its click handler.
                    MovieDetailComposablesKt.DownloadSubtitleLanguageItem(text, null, true, function03, composer3, 432)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer3.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                // Reached for every kind other than 0 to 2; unlike the other branches it has no
                // skip check and composes the overlay on each call.
                val animatedVisibilityScope = p1 as AnimatedVisibilityScope
                val composer4 = p2 as Composer
                val int4 = (p3 as Number).toInt()
                if (isTraceInProgress()) {
                    traceEventStart(-1956729775, int4, -1, "norrarix.ott.presentation.tv.player.TvPlayerScreen.<anonymous>.<anonymous> (TvPlayerScreen.kt:1596)")
                }
                // The overlay inputs are read at their current values: the tracks list, the
                // visible flag held in state, and the selected string.
                val value = (third as State<*>).value as List<*>?
                val booleanValue = state.value as Boolean
                val value2 = (second as State<*>).value as String?
                composer4.startReplaceGroup(-438658931)
                val function = sixth as Function1<*, *>
                var changed2 = composer4.changed(function)
                var objValue9 = composer4.rememberedValue()
                // SelectCallback wraps onSelect and is rebuilt only when onSelect changes.
                if (changed2 || objValue9 == Composer.Companion.Empty) {
                    objValue9 = SelectCallback(function, 3)
                    composer4.updateRememberedValue(objValue9)
                }
                val l2 = objValue9 as Function1<*, *>
                composer4.endReplaceGroup()
                composer4.startReplaceGroup(-438657212)
                val scope = first as CoroutineScope
                changed2 = composer4.changedInstance(scope)
                var objValue8 = composer4.rememberedValue()
                // The focus callback is keyed only on scope, so the focusState and focusRequester
                // captured first stay in use until scope changes.
                if (changed2 || objValue8 == Composer.Companion.Empty) {
                    val focusCallback = FocusCallback(fourth as MutableState<*>?, scope, fifth as FocusRequester?, 2)
                    composer4.updateRememberedValue(focusCallback)
                    objValue8 = focusCallback
                }
                val function04 = objValue8 as Function0<Unit>
                composer4.endReplaceGroup()
                // TvDubOverlay receives the list, the visibility, the selection, the select
                // callback and the focus callback.
                TvPlayerScreenKt.TvDubOverlay(value, booleanValue, value2, l2, function04, composer4, 0)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
                return Unit
            }
        }
    }


}

/*
 * Implements one function object whose behaviour is fixed by caseId, which is set by whichever of
 * five constructors built it. Every constructor writes its arguments into the same ten untyped
 * fields, so a field's name does not say what it holds in a given case. invoke casts each field
 * back to the type that case's constructor stored, so a mismatched argument fails with a
 * ClassCastException only when invoked. The cases cover a chosen subtitle, building the rows of a
 * lazy home list, a dub variant chosen in the player, an arriving subtitle list, and a dub variant
 * chosen from a details screen.
 */
package app.core

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.details.TvDetailViewModel
import norrarix.ott.presentation.home.HomeViewModel
import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel
import norrarix.ott.presentation.tv.player.TvPlayerViewModel
import kotlinx.coroutines.CoroutineScope

class EpisodeSelectHandler : (Any?) -> Any {

    /**
     * Selects the branch of invoke: 0, 1, 2, 3 or 4, one per constructor.
     */
    val caseId: Int
    /**
     * Holds a paging list in case 1 and a MutableState in every other case.
     */
    val primaryState: Any?
    val scope: Any?
    val listState: Any?
    val onSelect: Any?
    val focusRequester: Any?
    val stateV: Any?
    val watchState: Any?
    val flagState: MutableState<*>
    /**
     * A HomeViewModel in case 1, a State in cases 2 and 3, a MutableIntState in case 4 and a
     * MutableState in case 0.
     */
    val extraState: Any?
    val extraCallback: Any?

    constructor(
        pagingItems: LazyPagingItems<*>,
        scope: CoroutineScope,
        listState: LazyListState,
        onSelect: Function1<*, *>,
        focusRequester: FocusRequester,
        stateV: State<*>,
        watchState: WatchHistoryReaderViewModel,
        flagState: MutableState<*>,
        extraState: HomeViewModel,
        extraCallback: Function1<*, *>
    ) : super() {
        this.caseId = 1
        this.primaryState = pagingItems
        this.scope = scope
        this.listState = listState
        this.onSelect = onSelect
        this.focusRequester = focusRequester
        this.stateV = stateV
        this.watchState = watchState
        this.flagState = flagState
        this.extraState = extraState
        this.extraCallback = extraCallback
    }

    /**
     * Builds case 2, a dub variant chosen during playback; focusRequester here holds the episode
     * list and extraCallback holds the FocusRequester.
     */
    constructor(
        focusRequesterList: List<*>,
        stateV: TvPlayerViewModel,
        watchState: MutableIntState,
        flagState: MutableState<*>,
        extraState: State<*>,
        primaryState: MutableState<*>,
        listState: MutableState<*>,
        onSelect: MutableState<*>,
        scope: CoroutineScope,
        extraCallback: FocusRequester
    ) : super() {
        this.caseId = 2
        this.focusRequester = focusRequesterList
        this.stateV = stateV
        this.watchState = watchState
        this.flagState = flagState
        this.extraState = extraState
        this.primaryState = primaryState
        this.listState = listState
        this.onSelect = onSelect
        this.scope = scope
        this.extraCallback = extraCallback
    }

    /**
     * Builds case 4, a dub variant chosen on a details screen; scope holds the TvDetailViewModel
     * and extraCallback the NavController.
     */
    constructor(
        scope: TvDetailViewModel,
        flagState: MutableState<*>,
        primaryState: MutableState<*>,
        listState: MutableState<*>,
        watchState: MutableIntState,
        extraState: MutableIntState,
        onSelect: MutableState<*>,
        extraCallback: NavController,
        focusRequester: MutableState<*>,
        stateV: MutableState<*>
    ) : super() {
        this.caseId = 4
        this.scope = scope
        this.flagState = flagState
        this.primaryState = primaryState
        this.listState = listState
        this.watchState = watchState
        this.extraState = extraState
        this.onSelect = onSelect
        this.extraCallback = extraCallback
        this.focusRequester = focusRequester
        this.stateV = stateV
    }

    /**
     * Builds case 0, which reacts to one chosen OpenSubtitle; extraCallback holds a Context.
     */
    constructor(
        scope: CoroutineScope,
        flagState: MutableState<*>,
        primaryState: MutableState<*>,
        listState: MutableState<*>,
        onSelect: MutableState<*>,
        focusRequester: MutableState<*>,
        stateV: MutableState<*>,
        extraCallback: Context,
        watchState: MutableState<*>,
        extraState: MutableState<*>
    ) : super() {
        this.caseId = 0
        this.scope = scope
        this.flagState = flagState
        this.primaryState = primaryState
        this.listState = listState
        this.onSelect = onSelect
        this.focusRequester = focusRequester
        this.stateV = stateV
        this.extraCallback = extraCallback
        this.watchState = watchState
        this.extraState = extraState
    }

    /**
     * Builds case 3, which takes a list of subtitles; extraState holds the language State that
     * filters them.
     */
    constructor(
        scope: CoroutineScope,
        flagState: MutableState<*>,
        primaryState: MutableState<*>,
        listState: MutableState<*>,
        extraState: State<*>,
        extraCallback: Context,
        onSelect: MutableState<*>,
        focusRequester: MutableState<*>,
        stateV: MutableState<*>,
        watchState: MutableState<*>
    ) : super() {
        this.caseId = 3
        this.scope = scope
        this.flagState = flagState
        this.primaryState = primaryState
        this.listState = listState
        this.extraState = extraState
        this.extraCallback = extraCallback
        this.onSelect = onSelect
        this.focusRequester = focusRequester
        this.stateV = stateV
        this.watchState = watchState
    }

    /**
     * p1 must have the type its case expects, otherwise the first cast throws; every branch
     * returns Unit.
     */
    override fun invoke(p1: Any?): Any {
        when (this.caseId) {
            0 -> {
                val sub = p1 as OpenSubtitle
                // A subtitle whose download link is blank counts as a request to clear the current
                // subtitle, not to load one.
                if (sub.subDownloadLink.isNotBlank()) {
                    val flagState = this.flagState as MutableState<Any?>
                    val primaryState = this.primaryState as MutableState<Any?>
                    val listState = this.listState as MutableState<Any?>
                    val onSelect = this.onSelect as MutableState<Any?>
                    val focusRequester = this.focusRequester as MutableState<Any?>
                    val stateV = this.stateV as MutableState<Any?>
                    val watchState = this.watchState as MutableState<Any?>
                    val extraState = this.extraState as MutableState<Any?>
                    val extraCallback = this.extraCallback as Context
                    // The load task gets the Context, the subtitle and eight state holders, and is
                    // handed to CoroutineLauncher.launch with the scope, two nulls and 3.
                    CoroutineLauncher.launch(
                        this.scope as CoroutineScope,
                        null,
                        null,
                        SubtitleLoadTask(
                            extraCallback,
                            sub,
                            watchState,
                            flagState,
                            primaryState,
                            listState,
                            onSelect,
                            focusRequester,
                            stateV,
                            extraState,
                            null
                        ),
                        3
                    )
                } else {
                    // Resets the subtitle state: two holders become null, the offset holder gets
                    // 0L, and two flags are turned off. watchState and extraState are left
                    // untouched.
                    val flagState = this.flagState as MutableState<Any?>
                    flagState.value = null
                    val primaryState = this.primaryState as MutableState<Any?>
                    primaryState.value = null
                    val listState = this.listState as MutableState<Any?>
                    App.setSyncOffsetMs(listState, 0L)
                    val onSelect = this.onSelect as MutableState<Any?>
                    onSelect.value = null
                    val focusRequester = this.focusRequester as MutableState<Any?>
                    App.setPickerOpen(focusRequester, false)
                    val stateV = this.stateV as MutableState<Any?>
                    App.setVisibleFlag(stateV, false)
                }
                return Unit
            }

            1 -> {
                // p1 is the LazyListScope the items are added to. The item keys are fixed strings,
                // which keeps each row's identity stable across recompositions.
                val lazyScope = p1 as LazyListScope
                val pagingItems = this.primaryState as LazyPagingItems<*>
                val scope = this.scope as CoroutineScope
                val listState = this.listState as LazyListState
                val onSelect = this.onSelect as Function1<*, *>
                val focusRequester = this.focusRequester as FocusRequester
                val stateV = this.stateV as State<*>
                lazyScope.item(
                    key = "hero",
                    content = HeroSectionItem(pagingItems, scope, listState, onSelect, focusRequester, stateV)
                )
                // stateV.value must be a List. The history row is added only when that list has at
                // least one entry, so with no history the list goes straight from "hero" to "r0".
                if ((stateV.value as List<*>).isNotEmpty()) {
                    lazyScope.item(
                        key = "watch_history",
                        content = WatchHistorySectionItem(
                            this.watchState as WatchHistoryReaderViewModel,
                            focusRequester,
                            stateV,
                            this.flagState
                        )
                    )
                }
                // The first paging row gets section argument 3.
                lazyScope.item(key = "r0", content = PagingRowItem(pagingItems, onSelect, 3))
                val homeViewModel = this.extraState as HomeViewModel
                val extraCallback = this.extraCallback as Function1<*, *>
                // Rows r1 to r6 get section indices 0 to 5. r1 and r3 use onSelect, and the others
                // use extraCallback.
                val rows = listOf(
                    Triple("r1", onSelect, 0),
                    Triple("r2", extraCallback, 1),
                    Triple("r3", onSelect, 2),
                    Triple("r4", extraCallback, 3),
                    Triple("r5", extraCallback, 4),
                    Triple("r6", extraCallback, 5)
                )
                for ((key, callback, section) in rows) {
                    lazyScope.item(key = key, content = HomeSectionItem(homeViewModel, callback, section))
                }
                return Unit
            }

            2 -> {
                val variant = p1 as DubVariant
                // The current index picks the episode from the list in focusRequester. getOrNull
                // gives null when the index is out of range: index 5 in a three-item list yields
                // null, so season and episode both fall back to 0.
                val currentIndex = (this.watchState as MutableIntState).intValue
                val episode = (this.focusRequester as List<*>).getOrNull(currentIndex) as Episode?
                val flagState = this.flagState as MutableState<Any?>
                // Sets the flag to true before the view model call. The BooleanStateSetter built
                // below is handed the same holder.
                flagState.value = true
                val season = episode?.season ?: 0
                val episodeNum = episode?.episode ?: 0
                // With no player in the state, the position passed on is 0L.
                val player = (this.extraState as State<*>).value as ExoPlayer?
                val currentPos = player?.currentPosition ?: 0L
                val scope = this.scope as CoroutineScope
                val focusRequester = this.extraCallback as FocusRequester
                val primaryState = this.primaryState as MutableState<Any?>
                val listState = this.listState as MutableState<Any?>
                val onSelect = this.onSelect as MutableState<Any?>
                val callback = PlaylistLazyListContent(flagState, primaryState, listState, onSelect, scope, focusRequester)
                val errorHandler = BooleanStateSetter(29, flagState)
                val viewModel = this.stateV as TvPlayerViewModel
                // Passes the variant, season, episode number and position. The success callback is
                // built from the playlist state holders, and the error callback from the flag.
                viewModel.selectDubVariant(variant, season, episodeNum, currentPos, callback, errorHandler)
                return Unit
            }

            3 -> {
                val subs = p1 as List<OpenSubtitle>
                val flagState = this.flagState as MutableState<Any?>
                // Stores the received list and sets the second holder to false before anything
                // else, so both are updated even when no search starts.
                flagState.value = subs
                val primaryState = this.primaryState as MutableState<Any?>
                primaryState.value = false
                val listState = this.listState as MutableState<Any?>
                // The search only starts when no subtitle is held in listState yet. Once one is
                // chosen, later lists are only stored.
                if ((listState.value as OpenSubtitle?) == null) {
                    val filtered = ArrayList<OpenSubtitle>()
                    for (sub in subs) {
                        // The language is read from the State on every pass of the loop. Each
                        // subtitle is kept when StringsKt.k holds for its iso639 value and that
                        // language.
                        val lang = (this.extraState as State<*>).value as String?
                        if (sub.iso639.equals(lang, ignoreCase = true)) {
                            filtered.add(sub)
                        }
                    }
                    val stateV = this.stateV as MutableState<Any?>
                    val watchState = this.watchState as MutableState<Any?>
                    val extraCallback = this.extraCallback as Context
                    val onSelect = this.onSelect as MutableState<Any?>
                    val focusRequester = this.focusRequester as MutableState<Any?>
                    // Starts the search task with the filtered list, even if no subtitle passed
                    // the filter.
                    CoroutineLauncher.launch(
                        this.scope as CoroutineScope,
                        null,
                        null,
                        SubtitleSearchCoroutine(
                            filtered,
                            listState,
                            extraCallback,
                            onSelect,
                            focusRequester,
                            stateV,
                            watchState,
                            null
                        ),
                        3
                    )
                }
                return Unit
            }

            else -> {       // case 4
                // p1 must be a DubVariant. Nothing happens unless FocusComposable.isSet(flagState)
                // is false, the busy flag is false and a TvDetail is held.
                val variant = p1 as DubVariant
                val flagState = this.flagState as MutableState<Any?>
                if (!FocusComposable.isSet(flagState)) {
                    val primaryState = this.primaryState as MutableState<Any?>
                    // primaryState acts as a busy flag and must hold a Boolean. It is set true
                    // before preparePlayerWithDub, so a second selection during preparation is
                    // ignored.
                    if (!(primaryState.value as Boolean)) {
                        val detail = (this.listState as MutableState<*>).value as TvDetail?
                        if (detail != null) {
                            primaryState.value = true
                            val season = (this.watchState as MutableIntState).intValue
                            val episode = (this.extraState as MutableIntState).intValue
                            val language = (this.onSelect as MutableState<*>).value as String?
                            val focusRequester = this.focusRequester as MutableState<Any?>
                            val stateV = this.stateV as MutableState<Any?>
                            val viewModel = this.scope as TvDetailViewModel
                            val navController = this.extraCallback as NavController
                            // Season, episode and language come from the state holders at the
                            // moment of selection. The PlaybackAction gets the view model, the
                            // NavController, the detail and four holders. FlagToggleAction(1,
                            // primaryState) is the second callback.
                            viewModel.preparePlayerWithDub(
                                variant,
                                detail,
                                season,
                                episode,
                                language,
                                PlaybackAction.preseekSetLoadingCount(
                                    viewModel,
                                    navController,
                                    detail,
                                    primaryState as MutableState<Boolean>,
                                    flagState as MutableState<Boolean>,
                                    focusRequester as MutableState<Boolean>,
                                    stateV as MutableState<List<Any?>>
                                ),
                                FlagToggleAction(1, primaryState)
                            )
                        }
                    }
                }
                return Unit
            }
        }
    }
}

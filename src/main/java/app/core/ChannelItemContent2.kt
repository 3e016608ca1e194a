/*
 * Renders one channel row of a lazy TV channel list as the body of an indexed items call. It takes
 * the channel at the given index and compares its id with selectedChannelId and focusedChannel to
 * get the selected and focused flags. It then builds five callbacks and three content lambdas and
 * hands them all to TvNavItem. Each callback is cached in its own replace group and rebuilt only
 * when one of its key inputs changes, so the order of groups and remembered slots must stay the
 * same on every composition. When neither parameter changed and the composer allows skipping, the
 * whole body is skipped.
 */
package app.core

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.presentation.livetv.LiveTvViewModel

/** Канал в списке TV (вложенный lambda внутри itemsIndexed). */
internal class ChannelItemContent2(
    val channels: List<IptvChannel>,
    val focusRequesters: FocusStateHolder,
    val context: Context,
    val viewModel: LiveTvViewModel,
    val scope: CoroutineScope,
    val favorites: List<String>,
    val listState: LazyListState,
    val hasFocus: Boolean,
    val selectedChannels: List<IptvChannel>,
    val secondaryListState: LazyListState,
    val items: List<*>,
    val selectedChannelId: MutableState<String?>,
    val focusedChannel: State<IptvChannel?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {

    /**
     * changed carries bits from the caller: the bits under 0x06 describe itemScope and the bits
     * under 0x30 describe index.
     */
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        var dirty: Int
        // When the caller gave no information about itemScope (bits 0x06 clear), the composer is
        // asked, and 4 is recorded for a change or 2 for no change.
        if ((changed and 6) == 0) {
            dirty = (if (composer.changed(itemScope)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        // Index gets the same treatment: 32 marks a changed index and 16 an unchanged one.
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The masked value equals 0x92 only when the unchanged markers 0x02 and 0x10 are set, bit
        // 0x01 is clear and bit 0x80 is set. Only then, and only while the composer is skipping,
        // is the body skipped. Example: an unchanged itemScope (2), an unchanged index (16) and
        // 0x80 from changed give 0x92.
        if (!((dirty and 0x93) == 146 && composer.skipping)) {
            // Trace start and trace end are both guarded by isTraceInProgress, so they stay
            // paired.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1091073711,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)"
                )
            }
            // index is expected to lie within channels; List.get throws IndexOutOfBoundsException
            // otherwise.
            val channel = channels.get(index)
            composer.startReplaceGroup(1993222443)
            // Reading these State values here makes the row recompose whenever the selected or
            // focused channel changes.
            val isSelected = selectedChannelId.value == channel.id
            val isFocused = focusedChannel.value?.id == channel.id
            val guide = channel.name
            val localRequester = focusRequesters.requesterFor(channel.id)
            composer.startReplaceGroup(2142567370)
            // Биты индекса в маске dirty: (dirty & 0x70) ^ 0x30
            val indexBits = (dirty and 0x70) xor 0x30
            // indexBits is 0x10 when index is known to have changed, 0x20 when it is known to be
            // the same and 0x30 when it is unknown. Only the unknown case (48 > 32) asks the
            // composer again, and a known change ((dirty & 0x30) == 32) invalidates the value
            // directly.
            val focusInvalid = composer.changedInstance(focusRequesters) or
                ((indexBits > 32 && composer.changed(index)) || (dirty and 0x30) == 32)
            // Composer.Empty means the slot has never been filled, which is the case on the first
            // composition, so the callback is always built at least once.
            var focusRemembered = composer.rememberedValue()
            if (focusInvalid || focusRemembered === Composer.Empty) {
                focusRemembered = SetIntStateAction(focusRequesters, index, 2)
                composer.updateRememberedValue(focusRemembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onFocusWithIndex = focusRemembered as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(2142569836)
            // The eager `or` runs every changed call, so each call compares and stores its value
            // on every pass instead of stopping at the first true.
            val clickInvalid = composer.changed(isSelected) or composer.changedInstance(context) or
                composer.changedInstance(viewModel) or composer.changedInstance(channel)
            var clickRemembered = composer.rememberedValue()
            if (clickInvalid || clickRemembered === Composer.Empty) {
                clickRemembered = ChannelClickAction(isSelected, context, selectedChannelId, viewModel, channel)
                composer.updateRememberedValue(clickRemembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClickEvent = clickRemembered as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(2142587806)
            // This handler has the widest key set and covers every list, state and scope that
            // ChannelFocusAction receives. Its index term follows the same rule as the focus
            // callback.
            val handlerInvalid = composer.changed(isSelected) or composer.changedInstance(viewModel) or
                composer.changedInstance(channel) or
                ((indexBits > 32 && composer.changed(index)) || (dirty and 0x30) == 32) or
                composer.changedInstance(focusRequesters) or composer.changedInstance(scope) or
                composer.changedInstance(favorites) or composer.changed(listState) or
                composer.changed(hasFocus) or composer.changedInstance(selectedChannels) or
                composer.changed(secondaryListState) or composer.changedInstance(items)
            var handlerRemembered = composer.rememberedValue()
            if (handlerInvalid || handlerRemembered === Composer.Empty) {
                handlerRemembered = ChannelFocusAction(
                    isSelected,
                    viewModel,
                    channel,
                    index,
                    focusRequesters,
                    scope,
                    favorites,
                    hasFocus,
                    selectedChannels,
                    items,
                    listState,
                    secondaryListState
                )
                composer.updateRememberedValue(handlerRemembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onFocusHandler = handlerRemembered as (Any?) -> Unit
            composer.endReplaceGroup()
            // Wrapping the content slots with rememberComposableLambda keeps the same lambda
            // instance across recompositions while its captured content still updates.
            val channelName =
                rememberComposableLambda(1219550724, true, ChannelContent(channel), composer, 54)
            val badge =
                rememberComposableLambda(
                    2052481285,
                    true,
                    ChannelContent1(isSelected, channel, focusedChannel),
                    composer,
                    54
                )
            composer.startReplaceGroup(2142581161)
            val requestInvalid = composer.changed(isSelected) or composer.changedInstance(viewModel) or
                composer.changedInstance(channel)
            var requestRemembered = composer.rememberedValue()
            if (requestInvalid || requestRemembered === Composer.Empty) {
                requestRemembered = ChannelFocusRequestAction(isSelected, viewModel, channel)
                composer.updateRememberedValue(requestRemembered)
            }
            @Suppress("UNCHECKED_CAST")
            val requestFocusSafe = requestRemembered as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(2142584434)
            // Keyed only on channel; selectedChannelId is a state holder and is passed through
            // without being compared.
            val clickMaybeInvalid = composer.changedInstance(channel)
            var clickMaybeRemembered = composer.rememberedValue()
            if (clickMaybeInvalid || clickMaybeRemembered === Composer.Empty) {
                clickMaybeRemembered = ClickHandler(channel, selectedChannelId, 8)
                composer.updateRememberedValue(clickMaybeRemembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClickMaybe = clickMaybeRemembered as () -> Unit
            composer.endReplaceGroup()
            // Arguments are positional: guide is the channel name, and the three trailing integers
            // are fixed masks for TvNavItem's parameters.
            TvNavItem(
                guide,
                isFocused,
                localRequester,
                onFocusWithIndex,
                onClickEvent,
                onFocusHandler,
                null,
                channelName,
                badge,
                requestFocusSafe,
                0L,
                onClickMaybe,
                0L,
                rememberComposableLambda(-696035497, true, ChannelContent3(channel), composer, 54),
                isSelected,
                null,
                composer,
                113246208,
                3072,
                37952
            )
            // Closes the group opened with key 1993222443 before the trace ends, keeping start and
            // end groups balanced.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping reuses everything stored under this group in the previous composition.
            composer.skipToGroupEnd()
        }
    }
}

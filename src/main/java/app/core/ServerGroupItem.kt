/*
 * Renders one server group as a list row. The row gets a title, a subtitle chosen from the group's
 * state, focus wiring on the first row, and a remembered click action that selects the group.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import norrarix.ott.R
import norrarix.ott.data.remote.aflaam.ServerGroup
import norrarix.ott.data.remote.aflaam.qualityRankOf

class ServerGroupItem(
    private val groups: List<ServerGroup>,
    private val hasSelection: Boolean,
    private val selectedGroup: ServerGroup?,
    private val showArabicSub: Boolean,
    private val firstRequester: FocusRequester,
    private val items: List<Any>,
    private val onGroupSelect: (ServerGroup) -> Unit,
    private val onExpand: () -> Unit,
    private val expandedState: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
            val grp = groups[index]
            // isAlien is true only when hasSelection is set and this group's familyKey equals the
            // selected group's.
            val isAlien = hasSelection && grp.familyKey == selectedGroup?.familyKey
            // maxOf throws on an empty list, so every group must carry at least one link.
            val maxQ = grp.links.maxOf { qualityRankOf(it.quality) }
            val title = when (grp.familyKey) {
                "__mbox__" -> stringResource(R.string.picker_server_main)
                else -> grp.displayName
            }
            // The first matching case wins. An active group with showArabicSub shows the
            // Arabic-sub text even if it has several links. An inactive group with 3 links shows
            // the qualities text with 3. A single link of rank 720 shows "720", and a rank of 0 or
            // less shows "Auto".
            val subtitle = when {
                isAlien && showArabicSub -> stringResource(R.string.picker_arabic_sub)
                isAlien -> stringResource(R.string.picker_dub_available)
                grp.links.size > 1 -> stringResource(R.string.picker_qualities_available, grp.links.size)
                maxQ > 0 -> "${maxQ}"
                else -> "Auto"
            }
            // Only the row at index 0 gets firstRequester and isFirst. isLast is measured against
            // items, not groups.
            ComposeListScreen.listItem(
                title = title,
                subtitle = subtitle,
                focusRequester = if (index == 0) firstRequester else null,
                isFirst = index == 0,
                isLast = index == items.lastIndex,
                active = isAlien,
                onClick = remember(isAlien, onGroupSelect, grp) {
                    // The action is rebuilt when the row's active state, the callback or the group
                    // changes. expandedState is handed to it so a click can change the shared
                    // expansion flag.
                    GroupSelectAction(isAlien, onGroupSelect, grp, expandedState)
                },
                onExpand = onExpand
            )
        }
}

/*
 * Supplies the focus neighbours for one key in a grid of focus requesters. It links the key to the
 * keys left, right, above and below it, and sends Down from the last row to one of four bottom-row
 * requesters.
 */
package app.core

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class FocusGridLinker(
    private val column: Int,
    private val requesters: Array<Array<FocusRequester>>,
    private val row: Int,
    private val items: List<Any>,
    private val bottomRequesters: Array<FocusRequester>,
) : (FocusProperties) -> Unit {
    override fun invoke(props: FocusProperties) {
        if (column > 0) props.left = requesters[row][column - 1]
        // Right movement stops at the last index of items, so items must hold as many entries as
        // one requester row.
        if (column < items.lastIndex) props.right = requesters[row][column + 1]
        if (row > 0) props.up = requesters[row - 1][column]
        props.down = if (row < arabicKeyRows.lastIndex) {
            requesters[row + 1][column]
        } else {
            // Columns 0-4, 5-7, 8-9 and 10+ lead to the four bottom-row keys.
            bottomRequesters[
                when {
                    column <= 4 -> 0
                    column <= 7 -> 1
                    column <= 9 -> 2
                    else -> 3
                },
            ]
        }
    }
}

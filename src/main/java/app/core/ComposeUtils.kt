@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package app.core

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.ValueElementSequence
import androidx.media3.common.util.Log
import androidx.navigation.NavBackStackEntry
import java.util.HashMap

/**
 * Helpers that append Compose vector path commands or build strings and maps. Relative path
 * commands move from the current point; absolute ones set the coordinate outright.
 */
object ComposeUtils {
    /**
     * Creates a [PathBuilder] with a single `moveTo` command.
     */
    fun createMovePath(x: Float, y: Float): PathBuilder {
        // The new builder starts empty, so later relative commands measure from (x, y).
        val pathBuilder = PathBuilder()
        pathBuilder.moveTo(x, y)
        return pathBuilder
    }

    /**
     * Appends `moveTo`, `verticalLineToRelative` then `horizontalLineTo` to the builder.
     */
    fun appendMoveVerticalHorizontal(pathBuilder: PathBuilder, x: Float, y: Float, dy: Float, hx: Float) {
        // Starts a new subpath. For example, (2, 3) with dy 4 and hx 5 passes through (2, 7) and
        // ends at (5, 7).
        pathBuilder.moveTo(x, y)
        pathBuilder.verticalLineToRelative(dy)
        pathBuilder.horizontalLineTo(hx)
    }

    /**
     * Creates a [PathBuilder] that moves, draws relative horizontal, vertical and horizontal segments, then closes.
     */
    fun createClosedRectPath(
        startX: Float,
        startY: Float,
        width: Float,
        height: Float,
        finalHorizontalDelta: Float
    ): PathBuilder {
        // This is a rectangle only when finalHorizontalDelta equals -width. For example, start (1,
        // 1), width 10, height 5 and delta -10 visit (11, 1), (11, 6) and (1, 6), and close
        // returns to (1, 1).
        val pathBuilder = PathBuilder()
        pathBuilder.moveTo(startX, startY)
        pathBuilder.horizontalLineToRelative(width)
        pathBuilder.verticalLineToRelative(height)
        pathBuilder.horizontalLineToRelative(finalHorizontalDelta)
        pathBuilder.close()
        return pathBuilder
    }

    /**
     * Appends `verticalLineTo`, `horizontalLineToRelative`, `verticalLineTo` to the builder.
     */
    fun appendVerticalHorizontalVertical(
        pathBuilder: PathBuilder,
        firstY: Float,
        hRelDx: Float,
        finalY: Float
    ) {
        // firstY and finalY are absolute; only the horizontal step is relative.
        pathBuilder.verticalLineTo(firstY)
        pathBuilder.horizontalLineToRelative(hRelDx)
        pathBuilder.verticalLineTo(finalY)
    }

    /** Creates a [FocusRequester] and stores it as the composer's remembered value. */
    fun rememberFocusRequester(composer: Composer): FocusRequester {
        // This always makes a new requester and never reads the remembered slot, so each call
        // replaces what was stored.
        val requester = FocusRequester()
        composer.updateRememberedValue(requester)
        return requester
    }

    /** Combines a packed color's hash with an offset and a multiplier. */
    fun combineColorHash(contentHash: Long, offset: Int, multiplier: Int): Int {
        // Long.hashCode folds the high 32 bits into the low ones, and overflow wraps silently. For
        // example, hash 0 with offset 5 and multiplier 31 gives 155.
        return (contentHash.hashCode() + offset) * multiplier
    }

    /** Concatenates an int and a string. */
    fun concatIntString(value: Int, unit: String): String = "$value$unit"

    /** Concatenates three strings. */
    fun concatThreeStrings(a: String, b: String, c: String): String = a + b + c

    /** StringBuilder.append(String).append(String).toString(). */
    fun appendTwoStrings(sb: StringBuilder, s1: String, s2: String): String {
        return sb.append(s1).append(s2).toString()
    }

    /** StringBuilder.append(Boolean).append(Char).toString(). */
    fun appendBooleanChar(sb: StringBuilder, b: Boolean, c: Char): String {
        return sb.append(b).append(c).toString()
    }

    /** Returns a new empty [StringBuilder]. */
    fun createStringBuilder(varName: String, description: String): StringBuilder {
        return StringBuilder()
    }

    /** Returns the number as an int. */
    fun checkedIntValue(colorValue: Number, pagerState: AnimatedContentScope, desc: String, modifier: NavBackStackEntry, desc2: String): Int {
        // toInt truncates toward zero, so 3.9 becomes 3.
        return colorValue.toInt()
    }

    /** Returns an iterator over the given iterable. */
    fun iterateChecked(delegates: Iterable<*>, message: String, newValue: (Any?) -> Any?, description: String): Iterator<*> {
        return delegates.iterator()
    }

    /** Appends `horizontalLineToRelative`, `lineTo`, `horizontalLineToRelative` and closes. */
    fun appendHorizontalLineClose(builder: PathBuilder, relX: Float, lineToX: Float, lineToY: Float, hRelX: Float) {
        with(builder) {
            horizontalLineToRelative(relX)
            lineTo(lineToX, lineToY)
            horizontalLineToRelative(hRelX)
            close()
        }
    }

    /** Logs a warning whose message is the description followed by the index. */
    fun logWarningWithIndex(index: Int, description: String, tag: String) {
        // There is no separator, so "Item" and 3 log as "Item3".
        Log.w(tag, description + index.toString())
    }

    /** Puts two key/value entries into the map. */
    fun putTwoEntries(r: Int, map: HashMap<String, Int>, v: String, value: Int, s: String) {
        // When v equals s, the second put overwrites the first and the key ends up holding value.
        map[v] = r
        map[s] = value
    }

    /** Appends `lineToRelative`, `verticalLineTo` and closes. */
    fun appendLineVerticalClose(builder: PathBuilder, lineRX: Float, lineRY: Float, verticalY: Float) {
        with(builder) {
            lineToRelative(lineRX, lineRY)
            verticalLineTo(verticalY)
            close()
        }
    }

    /** Applies the measure policy and composition locals to the node and returns the composite key hash setter. */
    internal fun updateNodeState(
        uiNode: ComposeUiNode.Companion,
        factory: Composer,
        modifier: MeasurePolicy,
        localMap: Composer,
        options: CompositionLocalMap
    ): ComposeUiNode.(Int) -> Unit {
        // Updater.set applies the block only while inserting or when the value differs from the
        // last one, so an unchanged policy or locals map is not reapplied.
        Updater<ComposeUiNode>(factory).set(modifier, uiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(localMap).set(options, uiNode.SetResolvedCompositionLocals)
        // The key-hash setter is returned rather than applied, so the caller supplies the hash.
        return uiNode.SetCompositeKeyHash
    }

    /** Sets a boolean inspector property and returns the inspector's properties. */
    fun setBooleanInspectorProperty(value: Boolean, name: ValueElementSequence, key: String, info: InspectorInfo): ValueElementSequence {
        // The property goes into name, while the return value is info.properties. These are the
        // same sequence only if the caller passes it.
        name[key] = value
        return info.properties
    }

    /** Appends `lineToRelative`, `horizontalLineToRelative` and closes. */
    fun appendLineHorizontalRelativeClose(builder: PathBuilder, lineToX: Float, lineToY: Float, hRelX: Float) {
        with(builder) {
            lineToRelative(lineToX, lineToY)
            horizontalLineToRelative(hRelX)
            close()
        }
    }

    /** Logs a warning whose message is the two strings concatenated. */
    fun logWarningConcat(s: String, s2: String, tag: String) {
        Log.w(tag, s + s2)
    }

    /** Builds a closed path and returns its nodes. */
    fun createPathNodes(startX: Float, startY: Float, first: Float, second: Float, third: Float): List<PathNode> {
        val builder = PathBuilder()
        builder.moveTo(startX, startY)
        builder.horizontalLineToRelative(first)
        builder.verticalLineToRelative(second)
        // The third value is an absolute x, unlike the two relative steps before it.
        builder.horizontalLineTo(third)
        builder.close()
        return builder.nodes
    }

    /** Appends `lineTo`, `horizontalLineToRelative`, closes and returns the nodes. */
    fun appendLineHorizontalClose(builder: PathBuilder, lineToX: Float, lineToY: Float, hRelX: Float): List<PathNode> {
        builder.lineTo(lineToX, lineToY)
        builder.horizontalLineToRelative(hRelX)
        // close draws back to the start of the current subpath, which was set by the caller's last
        // moveTo.
        builder.close()
        return builder.nodes
    }

    /** Appends the values to the builder and throws an [IllegalStateException] with the result. */
    fun throwBuiltMessage(sb: StringBuilder, match: Int, group: String, matchName: String, failMessage: String) {
        sb.append(match).append(group).append(matchName).append(failMessage)
        // This never returns normally. The caller's builder keeps the appended text even after the
        // throw.
        throw IllegalStateException(sb.toString())
    }

    /** Appends `horizontalLineTo`, `verticalLineToRelative`, `horizontalLineTo`, `verticalLineTo`. */
    fun appendVerticalHorizontalPath(builder: PathBuilder, lineToX: Float, verticalY: Float, hRelX: Float, relativeY: Float) {
        with(builder) {
            // Only verticalY is relative; lineToX, hRelX and relativeY are absolute coordinates.
            horizontalLineTo(lineToX)
            verticalLineToRelative(verticalY)
            horizontalLineTo(hRelX)
            verticalLineTo(relativeY)
        }
    }

    /** Appends an int and three strings to the builder. */
    fun appendFourValues(description: StringBuilder, time: Int, description2: String, time2: String, description3: String) {
        // Values are joined with no separators.
        description.append(time).append(description2)
        description.append(time2)
        description.append(description3)
    }

    /** Appends `horizontalLineToRelative`, `verticalLineToRelative`, `horizontalLineTo`, closes and returns the nodes. */
    fun appendHorizontalVerticalClose(builder: PathBuilder, hRelX: Float, verticalY: Float, closeX: Float): List<PathNode> {
        builder.horizontalLineToRelative(hRelX)
        builder.verticalLineToRelative(verticalY)
        builder.horizontalLineTo(closeX)
        builder.close()
        return builder.nodes
    }

    /** Appends `horizontalLineTo`, `verticalLineTo`, `horizontalLineToRelative`. */
    fun appendHorizontalVerticalRelative(builder: PathBuilder, verticalY: Float, horizontalLineToX: Float, lineToY: Float) {
        with(builder) {
            // The first argument is an absolute x, the second an absolute y, and the third a
            // relative x step.
            horizontalLineTo(verticalY)
            verticalLineTo(horizontalLineToX)
            horizontalLineToRelative(lineToY)
        }
    }

    /** Appends `lineToRelative`, `verticalLineToRelative` and closes. */
    fun appendMoveHorizontalVertical(builder: PathBuilder, lineToHRelX: Float, hRelY: Float, vRelY: Float) {
        with(builder) {
            lineToRelative(lineToHRelX, hRelY)
            verticalLineToRelative(vRelY)
            close()
        }
    }

}

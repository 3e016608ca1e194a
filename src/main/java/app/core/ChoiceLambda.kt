/*
 * A single function object whose kind field picks one of three jobs: looking up a regex match in a
 * word list, or tracking which item index holds focus.
 */
package app.core

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

class ChoiceLambda(
    private val number: Int,
    private val holder: Any,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // The match is read as a base-number integer using the 0-9, a-z, A-Z alphabet;
                // e.g. "1a" in base 36 gives 1*36+10 = 46.
                val m = value as MatchResult
                val n = number
                val digits = holder as List<CharSequence>
                val raw = m.value
                var acc = 0L
                var idx = 0
                // keep going until overflow or invalid char
                var ok = true
                while (idx < raw.length) {
                    val v = (ch@ run {
                        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(raw[idx])
                    })
                    // indexOf returns -1 for characters outside the alphabet, so those fail this
                    // check along with digits too large for the base.
                    if (v !in 0 until n) {
                        ok = false
                        break
                    }
                    acc = acc * n + v
                    if (acc > Int.MAX_VALUE) {
                        ok = false
                        break
                    }
                    idx++
                }

                if (ok &&
                    acc < digits.size &&
                    digits[acc.toInt()].isNotEmpty()
                ) {
                    return digits[acc.toInt()]
                }
                // An invalid digit, overflow, an out-of-range index or an empty list entry all
                // return the original match text unchanged.
                return m.value
            }
            1 -> {
                val fs = value as FocusState
                val st = holder as MutableState<Int>
                if (fs.isFocused) st.value = number
                return Unit
            }
            else -> {
                val focused = value as Boolean
                val target = number
                val st = holder as MutableIntState
                // Losing focus clears the index to -1 only if it still holds this item's number;
                // e.g. target 3 with state 5 leaves 5.
                val idx = if (focused) target else if (st.intValue == target) -1 else st.intValue
                st.intValue = idx
                return Unit
            }
        }
    }
}

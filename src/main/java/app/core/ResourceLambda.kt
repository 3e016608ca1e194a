/*
 * One function class whose kind, fixed per instance, picks what invoke does with its single
 * argument; the companion holds one shared instance for each kind from 0 to 29. Most kinds return
 * null. Kind 1 formats a map entry, kind 13 tests for an Activity, kind 23 looks up an entry's
 * name in PathDefaults, and every other unlisted kind reads a Resources object's night-mode bits.
 */
package app.core

import android.app.Activity
import android.content.res.Resources
import java.util.Arrays
import kotlin.jvm.internal.Lambda

/**
 * arity goes to the Lambda base as the parameter count; every shared instance passes 1.
 */
class ResourceLambda(arity: Int, @JvmField val kind: Int) : Lambda<Any?>(arity), Function1<Any?, Any?> {

    override fun invoke(obj: Any?): Any? {
        // Negative kinds and kinds above 28 both fall through to else.
        return when (kind) {
            0 -> null
            1 -> {
                // The argument must be a Map.Entry, or the cast throws ClassCastException.
                val (key, value) = obj as Map.Entry<*, *>
                var shown = value
                // Arrays are turned into their element list, so an array of 1 and 2 shows as [1,
                // 2] rather than an identity string.
                if (shown is Array<*>) {
                    shown = Arrays.toString(shown)
                }
                // RememberHelper.builderOf gets the key and the " : " separator, and the shown
                // value is appended to the builder it returns.
                RememberHelper.builderOf(key as String, " : ").append(shown).toString()
            }
            in 2..12 -> null
            // Returns a Boolean; a null argument gives false.
            13 -> obj is Activity
            in 14..22 -> null
            23 -> {
                // Only a NamedItem argument gets past this cast.
                val entry = obj as NamedItem
                PathDefaults.lookup(entry.name)
            }
            in 24..28 -> null
            else -> {
                // For example a uiMode of 0x21 masks to 0x20, which is 32, giving true; 0x11 masks
                // to 0x10, giving false.
                val resources = obj as Resources
                // Night mode when the UI mode's night bits are set to "yes".
                (resources.configuration.uiMode and 0x30) == 32
            }
        }
    }

    /**
     * These instances are shared; each name matches the branch its kind reaches.
     */
    companion object {
        @JvmField val NULL_RESULT_0 = ResourceLambda(1, 0)
        @JvmField val ENTRY_TO_STRING = ResourceLambda(1, 1)
        @JvmField val NULL_RESULT_2 = ResourceLambda(1, 2)
        @JvmField val NULL_RESULT_3 = ResourceLambda(1, 3)
        @JvmField val NULL_RESULT_4 = ResourceLambda(1, 4)
        @JvmField val NULL_RESULT_5 = ResourceLambda(1, 5)
        @JvmField val NULL_RESULT_6 = ResourceLambda(1, 6)
        @JvmField val NULL_RESULT_7 = ResourceLambda(1, 7)
        @JvmField val NULL_RESULT_8 = ResourceLambda(1, 8)
        @JvmField val NULL_RESULT_9 = ResourceLambda(1, 9)
        @JvmField val NULL_RESULT_10 = ResourceLambda(1, 10)
        @JvmField val NULL_RESULT_11 = ResourceLambda(1, 11)
        @JvmField val NULL_RESULT_12 = ResourceLambda(1, 12)
        @JvmField val IS_ACTIVITY = ResourceLambda(1, 13)
        @JvmField val NULL_RESULT_14 = ResourceLambda(1, 14)
        @JvmField val NULL_RESULT_15 = ResourceLambda(1, 15)
        @JvmField val NULL_RESULT_16 = ResourceLambda(1, 16)
        @JvmField val NULL_RESULT_17 = ResourceLambda(1, 17)
        @JvmField val NULL_RESULT_18 = ResourceLambda(1, 18)
        @JvmField val NULL_RESULT_19 = ResourceLambda(1, 19)
        @JvmField val NULL_RESULT_20 = ResourceLambda(1, 20)
        @JvmField val NULL_RESULT_21 = ResourceLambda(1, 21)
        @JvmField val NULL_RESULT_22 = ResourceLambda(1, 22)
        @JvmField val ENTRY_LOOKUP = ResourceLambda(1, 23)
        @JvmField val NULL_RESULT_24 = ResourceLambda(1, 24)
        @JvmField val NULL_RESULT_25 = ResourceLambda(1, 25)
        @JvmField val NULL_RESULT_26 = ResourceLambda(1, 26)
        @JvmField val NULL_RESULT_27 = ResourceLambda(1, 27)
        @JvmField val NULL_RESULT_28 = ResourceLambda(1, 28)
        @JvmField val DARK_MODE_CHECK = ResourceLambda(1, 29)
    }
}

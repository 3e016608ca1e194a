/*
 * Finds each packed eval(function(p,a,c,k,e,d)...) call and replaces it with its unpacked payload.
 * Every word in the payload is read as a number in the call's radix and replaced by the symbol at
 * that index in the '|'-split list. A word stays as it is if it is not a valid number, overflows
 * Int, or points at an empty or absent symbol.
 */
package app.core

/**
 * Unpacks player scripts packed with the usual eval(function(p,a,c,k,e,d){...}) packer, so the
 * URLs inside can be found. Text without a packed script is returned unchanged.
 */
object ScriptDecoder {
    private val PACKED = Regex(
        "eval\\(function\\(p,a,c,k,e,[dr]\\)\\{[\\s\\S]*?\\}\\('((?:\\\\'|[^'])*)',\\s*(\\d+),\\s*(\\d+),\\s*'((?:\\\\'|[^'])*)'\\.split\\('\\|'\\)"
    )
    private val WORD = Regex("\\b\\w+\\b")
    private const val DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    fun decode(text: String): String = PACKED.replace(text) { m ->
        val payload = m.groupValues[1].replace("\\'", "'").replace("\\\\", "\\")
        // A radix too large for Int leaves the whole match as it is. Other values are clamped into
        // 2..62, the length of DIGITS.
        val radix = m.groupValues[2].toIntOrNull()?.coerceIn(2, 62) ?: return@replace m.value
        val symbols = m.groupValues[4].split('|')
        WORD.replace(payload) { w ->
            val index = toIndex(w.value, radix)
            symbols.getOrNull(index ?: -1)?.takeIf { it.isNotEmpty() } ?: w.value
        }
    }

    private fun toIndex(word: String, radix: Int): Int? {
        var n = 0L
        for (c in word) {
            val d = DIGITS.indexOf(c)
            // A character outside the radix makes the word a plain word. For example, with radix
            // 10 the word "a" returns null and is kept.
            if (d < 0 || d >= radix) return null
            n = n * radix + d
            if (n > Int.MAX_VALUE) return null
        }
        return n.toInt()
    }
}

package app.core

object ParenthesizedMatcher {
    /**
     * Returns true if [current] equals [s], or is [s] wrapped in a single outer pair of
     * parentheses, possibly with whitespace inside.
     */
    fun isWrappedEquivalent(current: String, s: String?): Boolean {
        // A null s can only fail here, since current is non-null.
        if (current == s) return true
        // Find matching parens
        if (current.isEmpty()) return false
        var depth = 0
        var i = 0
        while (i < current.length) {
            val c = current[i]
            if (i == 0 && c != '(') return false
            if (c == '(') {
                depth++
            } else if (c == ')') {
                depth--
                if (depth == 0) {
                    // The outer pair must close at the last character, so "(a)(b)" fails at index
                    // 2.
                    if (i != current.length - 1) return false
                }
            }
            i++
        }
        // Unbalanced input such as "((a)" is rejected.
        if (depth != 0) return false
        // Strips only one layer: "( x )" matches "x", and "((x))" matches "(x)".
        return current.substring(1, current.length - 1).trim() == s
    }
}

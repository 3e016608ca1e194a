/*
 * Splits, joins and normalizes paths stored as byte content, handling both / and \ separators.
 * rootLength finds Unix roots, UNC prefixes and drive letters. resolve returns an absolute child
 * unchanged; otherwise it joins parent and child with a separator in a Buffer and passes the
 * result to buildPath. buildPath takes off the leading separators to form a root and then
 * collapses the segments.
 */
package app.core

object PathUtils {

    @JvmField val SLASH = "/".toByteContent()
    @JvmField val BACKSLASH = "\\".toByteContent()
    @JvmField val DIRECTORY_SEPARATORS = "/\\".toByteContent()

    @JvmField val DOT = ".".toByteContent()
    @JvmField val DOT_DOT = "..".toByteContent()

    /**
     * Returns the byte length of the root prefix, or -1 for a relative path. Examples: "/a" gives
     * 1; "C:\x" gives 3; "\\srv\x" gives 5, the index of the backslash after the server name.
     */
    @JvmStatic fun rootLength(path: Path2): Int {
        if (path.bytes.size == 0) return -1

        if (path.bytes[0] == '/'.code.toByte()) return 1
        if (path.bytes[0] == '\\'.code.toByte()) {
            if (path.bytes.size <= 2 || path.bytes[1] != '\\'.code.toByte()) return 1
            val index = path.bytes.indexOfBytes(2, BACKSLASH.data)
            return if (index == -1) path.bytes.size else index
        }

        if (path.bytes.size > 2 && path.bytes[1] == ':'.code.toByte() &&
            path.bytes[2] == '\\'.code.toByte()) {
            val c = path.bytes[0].toInt().toChar()
            if (c in 'a' .. 'z' || c in 'A' .. 'Z') return 3
        }
        return -1
    }

    @JvmStatic fun resolve(
            path: Path2,
            child: Path2,
            normalize: Boolean): Path2 {
        // A child that has a root replaces the parent completely instead of being joined to it.
        if (rootLength(child) != -1 || child.root() != null) return child

        // The separator comes from the parent, then from the child, then from the platform. For
        // example, "a\b" joined with "c" gives "a\b\c".
        val volumeSeparator = findVolumeSeparator(path)
                ?: findVolumeSeparator(child)
                ?: defaultSeparator()

        val buf = Buffer()
        buf.write(path.bytes)
        // An empty parent adds no separator, so the child is not turned into a rooted path by
        // accident.
        if (buf.size > 0L) buf.write(volumeSeparator)
        buf.write(child.bytes)

        return buf.buildPath(normalize)
    }

    // Returns / or \ depending on which separator the path contains, null if it has neither
    @JvmStatic fun findVolumeSeparator(path: Path2): ByteContent? = when {
        ByteContent.indexOfByteString(path.bytes, SLASH)     != -1 -> SLASH
        ByteContent.indexOfByteString(path.bytes, BACKSLASH) != -1 -> BACKSLASH
        else -> null
    }

    @JvmStatic fun Buffer.buildPath(normalize: Boolean): Path2 {
        val result = Buffer()
        var root: ByteContent? = null
        var leadingSeparators = 0

        // Consumes every leading separator, counting them and keeping the kind of the first one as
        // the root separator.
        while (startsWith(SLASH) || startsWith(BACKSLASH)) {
            val b = readByte()
            if (root == null) root = b.separatorFor()
            leadingSeparators++
        }

        // Two or more leading backslashes mark a UNC path, whose root is written as a double
        // backslash.
        val windowsUncPath = leadingSeparators >= 2 && root == BACKSLASH
        if (windowsUncPath) {
            result.write(root!!)
            result.write(root)
        } else if (leadingSeparators <= 0) {
            // For a relative path the separator comes from the first separator byte in the path,
            // or from the platform default if there is none.
            val limit = indexOfByteString(DIRECTORY_SEPARATORS)
            if (root == null) root = limit.run {
                return@run if (this == -1L) defaultSeparator() else get(this).separatorFor()
            }
            if (root == BACKSLASH) {
                // Example: "C:\x" has its separator at index 2, so "C:\" (3 bytes, separator
                // included) is written; "C:x" writes only "C:".
                if (size >= 2L && this[1L] == ':'.code.toByte()) {
                    val c = this[0L].toInt().toChar()
                    if (c in 'a' .. 'z' || c in 'A' .. 'Z') {
                        // Add the drive letter and colon.
                        result.write(this, if (limit == 2L) 3L else 2L)
                    }
                }
            }
        } else {
            // A single leading separator, or several forward slashes, collapses into one root
            // separator, so "//a" becomes "/a".
            result.write(root!!)
        }

        // The path counts as absolute whenever a root or a drive prefix has already been written
        // to result.
        val isAbsolute = result.size > 0L

        val segments = mutableListOf<ByteContent>()
        while (!exhausted()) {
            // Reads up to the next separator and consumes that separator too; the last segment
            // takes whatever bytes are left.
            val token = indexOfByteString(DIRECTORY_SEPARATORS).run {
                if (this == -1L) readByteContent(size) else {
                    readByteContent(this).also { readByte() }
                }
            }
            when {
                token == DOT || token == ByteContent.EMPTY -> { /** Skip extra separators or current directory */ }

                // Nothing to go up to above the root.
                token == DOT_DOT && isAbsolute && segments.isEmpty() -> { }

                // Remove '../' but only if not '../../'.
                token == DOT_DOT && normalize && (isAbsolute || segments.isNotEmpty() && segments.last() != DOT_DOT) -> {
                    // In a UNC path the first segment, the server name, is never removed, so
                    // "\\srv\.." keeps srv. A relative "a/../b" becomes "b", while "../../x" keeps
                    // both "..".
                    if (!windowsUncPath || segments.size != 1) segments.removeAt(segments.lastIndex)
                }

                else -> segments.add(token)
            }
        }

        // Segments are joined with the root separator; every branch above has set root by this
        // point.
        segments.forEachIndexed { i, s ->
            if (i > 0) result.write(root!!)
            result.write(s)
        }

        // A path that normalizes to nothing, such as "a/..", becomes ".".
        if (result.size == 0L) result.write(DOT) // Write "." if result is empty

        return Path2(result.readByteContent(result.size))
    }

    /**
     * Maps the platform separator string to its byte content and throws for any other value.
     */
    @JvmStatic fun defaultSeparator(): ByteContent = when (val separator = Path2.separator) {
        "/" -> SLASH
        "\\" -> BACKSLASH
        else -> throw IllegalArgumentException("not a directory separator: $separator")
    }

    /**
     * Throws for any byte other than / or \; the callers only pass bytes they have already found
     * to be separators.
     */
    @JvmStatic fun Byte.separatorFor(): ByteContent = when (this) {
        '/'.code.toByte()  -> SLASH
        '\\'.code.toByte() -> BACKSLASH
        else -> throw IllegalArgumentException("not a directory separator: $this")
    }
}

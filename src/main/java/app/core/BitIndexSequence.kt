package app.core

/**
 * Lazily yields the values whose control byte marks a filled slot, scanning the bit words eight
 * control bytes at a time. Before each yield it writes the slot index into the shared cursor, so a
 * consumer can read which slot the current value came from.
 */
internal class BitIndexSequence(private val source: ValueTable, private val cursor: IndexCursor) {

    fun values(): Sequence<Any?> = sequence {
        val bits = source.bitWords
        val vals = source.values
        val lastFullWord = bits.size - 2
        // Fewer than two words yields nothing.
        if (lastFullWord < 0) return@sequence
        
        var wordIdx = 0
        while (true) {
            var word = bits[wordIdx]
            // Skip words with no filled slot; a control byte below 0x80 marks a filled slot
            if (word.inv().shl(7) and word and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                // Yields 8 for earlier words and 7 for the last scanned word: when wordIdx equals
                // lastFullWord the difference is 0, its inverse is -1, and -1 ushr 31 is 1.
                val bytesInWord = 8 - ((wordIdx - lastFullWord).inv() ushr 31)
                var bi = 0
                while (bi < bytesInWord) {
                    if ((word and 0xFF) < 0x80) {
                        // Slot index is word index times 8 plus the byte position; for example,
                        // byte 3 of word 2 is slot 19.
                        cursor.index = (wordIdx shl 3) + bi
                        yield(vals[cursor.index])
                    }
                    word = word shr 8
                    bi++
                }
                // Only the last scanned word reads fewer than 8 bytes, so this ends the scan
                // there.
                if (bytesInWord != 8) break
            }
            if (wordIdx == lastFullWord) break
            wordIdx++
        }
    }
}

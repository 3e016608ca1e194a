/*
 * Provides lookups over a hash table that maps Long keys to nullable values. keys and values are
 * parallel arrays indexed by slot, and metadata packs one control byte per slot, eight to a Long.
 * These fields are lateinit and nothing here assigns them, so they must be set before any call.
 * Lookups hash the key into a 7-bit tag and a start slot, then scan eight control bytes at a time
 * until the key matches or a group with an empty slot ends the search. equals, hashCode and
 * toString instead walk metadata word by word and visit each slot whose control byte is below 128.
 */
package app.core

/**
 * Open-addressing hash map with [Long] keys.
 */
abstract class LongKeyScatterMap {
    /**
     * Number of entries. equals compares it first, and toString uses it both to print {} and to
     * stop adding separators after the last entry.
     */
    var size: Int = 0

    /**
     * Slot n uses byte n and 7 of word n shr 3. A byte below 128 marks a full slot and holds its
     * key's tag, and lookups treat a byte with bit 7 set and bit 1 clear as empty. Probing also
     * reads word + 1, so another word must follow the one that holds the highest slot.
     */
    lateinit var metadata: LongArray

    /**
     * Parallel to values: the entry in slot n is keys[n] with values[n], so both arrays need more
     * than capacityMask elements.
     */
    lateinit var keys: LongArray

    lateinit var values: Array<Any?>

    /**
     * Every probe index is ANDed with this mask, so no slot above capacityMask is read.
     */
    var capacityMask: Int = 0

    /**
     * Returns `true` if the map has the given [key], `false` otherwise.
     */
    fun containsKey(key: Long): Boolean {
        // Scrambles the key's hash. The low 7 bits become the tag, and the bits above them pick
        // the start slot. For example, a scrambled hash of 0x1A5 gives tag 0x25 and start slot 3
        // before masking.
        val hash1 = key.hashCode() * -862048943
        val hash = hash1 xor (hash1 shl 16)
        val hash2 = hash and 0x7F
        var index = hash ushr 7 and capacityMask
        var step = 0

        while (true) {
            val word = index shr 3
            val shift = (index and 7) shl 3
            // Gathers the eight control bytes from index onward, even when they straddle two
            // words. The shift is split into (63 - shift) then 1 because a JVM shift by 64 acts as
            // a shift by 0, so when shift is 0 the high word contributes nothing.
            val current = (metadata[word] ushr shift) or
                    ((metadata[word + 1] shl (63 - shift)) shl 1)

            // XOR zeroes each byte equal to the tag, and the subtract-and-mask step then sets bit
            // 7 of each zero byte. For example, byte 0x25 against tag 0x25 gives 0x00, minus 1
            // borrows to 0xFF, and ~0x00 keeps bit 7. A borrow can also flag a neighbouring byte,
            // so each candidate is confirmed by comparing keys.
            val matchValues = (current xor (hash2 * 0x0101010101010101L))
            var match = (matchValues - 0x0101010101010101L) and
                    (matchValues.inv() and -0x7f7f7f7f7f7f7f80L)

            while (match != 0L) {
                val bitIndex = match.countTrailingZeroBits()
                // A flagged bit sits at position 8k+7, so dividing the trailing-zero count by 8
                // gives k, the candidate slot's offset within the group.
                val indexInGroup = bitIndex shr 3
                val keyIndex = ((index + indexInGroup) and capacityMask)

                if (keys[keyIndex] == key) {
                    return true
                }
                // Clears the lowest flagged bit to move on to the next candidate.
                match = match and (match - 1)
            }

            // Bit 7 survives only for a byte with bit 7 set and bit 1 clear. The search stops at
            // the first group holding such an empty byte and reports the key absent.
            if ((current and (current.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) {
                return false
            }

            // The offset grows by 8, then 16, then 24, so later groups start 8, 24 and 48 slots
            // past the first, wrapped by capacityMask.
            step += 8
            index = index + step and capacityMask
        }
    }

    /**
     * Returns `true` if the map has a value mapping for the given [key], `false` otherwise.
     */
    fun hasKey(key: Long): Boolean {
        // Probes exactly as containsKey does. equals calls it to tell a key mapped to null apart
        // from a missing key.
        val hash1 = key.hashCode() * -862048943
        val hash = hash1 xor (hash1 shl 16)
        val hash2 = hash and 0x7F
        var index = hash ushr 7 and capacityMask
        var step = 0

        while (true) {
            val word = index shr 3
            val shift = (index and 7) shl 3
            val current = (metadata[word] ushr shift) or
                    ((metadata[word + 1] shl (63 - shift)) shl 1)

            val matchValues = (current xor (hash2 * 0x0101010101010101L))
            var match = (matchValues - 0x0101010101010101L) and
                    (matchValues.inv() and -0x7f7f7f7f7f7f7f80L)

            while (match != 0L) {
                val bitIndex = match.countTrailingZeroBits()
                val indexInGroup = bitIndex shr 3
                val keyIndex = ((index + indexInGroup) and capacityMask)

                if (keys[keyIndex] == key) {
                    return true
                }
                match = match and (match - 1)
            }

            if ((current and (current.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) {
                return false
            }

            step += 8
            index = index + step and capacityMask
        }
    }

    /**
     * Returns the value to which the specified [key] is mapped.
     */
    operator fun get(key: Long): Any? {
        // Uses the same probe as containsKey and returns the matched slot's value. It returns null
        // when an empty slot ends the search, so a null result cannot tell an absent key from a
        // null value.
        val hash1 = key.hashCode() * -862048943
        val hash = hash1 xor (hash1 shl 16)
        val hash2 = hash and 0x7F
        var index = hash ushr 7 and capacityMask
        var step = 0

        while (true) {
            val word = index shr 3
            val shift = (index and 7) shl 3
            val current = (metadata[word] ushr shift) or
                    ((metadata[word + 1] shl (63 - shift)) shl 1)

            val matchValues = (current xor (hash2 * 0x0101010101010101L))
            var match = (matchValues - 0x0101010101010101L) and
                    (matchValues.inv() and -0x7f7f7f7f7f7f7f80L)

            while (match != 0L) {
                val bitIndex = match.countTrailingZeroBits()
                val indexInGroup = bitIndex shr 3
                val keyIndex = ((index + indexInGroup) and capacityMask)

                if (keys[keyIndex] == key) {
                    return values[keyIndex]
                }
                match = match and (match - 1)
            }

            if ((current and (current.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) {
                return null
            }

            step += 8
            index = index + step and capacityMask
        }
    }

    /**
     * Returns `true` if [other] is a [LongKeyScatterMap] with the same
     * keys and values in it.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is LongKeyScatterMap) return false
        // Maps of different sizes cannot hold the same entries, so they are rejected before any
        // lookup.
        if (other.size != this.size) return false

        val keys = this.keys
        val values = this.values
        val metadata = this.metadata
        // Index of the last word scanned; the final metadata word is never visited.
        val lastGroup = metadata.count() - 2

        for (i in 0..lastGroup) {
            var slots = metadata[i]
            // The expression sets bit 7 for each byte whose bit 7 is set and bit 0 clear. If all
            // eight are set, no byte is below 128, the group holds no entry and it is skipped.
            if (slots.inv() shl 7 and slots and -0x7f7f7f7f7f7f7f80L != -0x7f7f7f7f7f7f7f80L) {
                // Evaluates to 8 before lastGroup and 7 at lastGroup. Before lastGroup, i -
                // lastGroup is negative, its inverse is non-negative and ushr 31 gives 0. At
                // lastGroup, the inverse of 0 is -1, which gives 1.
                val bitCount = 8 - (i - lastGroup).inv().ushr(31)
                for (j in 0 until bitCount) {
                    // A low byte below 128 marks a full slot whose entry is at index i * 8 + j.
                    if (slots and 0xFFL < 128L) {
                        val index = (i shl 3) + j
                        val key = keys[index]
                        val value = values[index]
                        if (value == null) {
                            // A null value matches only when other also maps the key to null,
                            // since get alone returns null for a missing key too.
                            if (other[key] != null || !other.hasKey(key)) {
                                return false
                            }
                        } else if (value != other[key]) {
                            return false
                        }

                    }
                    // Moves the next slot's control byte into the low 8 bits.
                    slots = slots shr 8
                }
                // Only lastGroup yields 7, so the scan ends after that word.
                if (bitCount != 8) {
                    break
                }
            }
            if (i == lastGroup) {
                break
            }
        }

        return true
    }

    /**
     * Returns the sum of [Long.hashCode] and [Object.hashCode]
     * of each key/value pair in the map.
     */
    override fun hashCode(): Int {
        var result = 0
        val keys = this.keys
        val values = this.values
        val metadata = this.metadata
        val lastIndex = metadata.count() - 2

        for (i in 0..lastIndex) {
            var slots = metadata[i]
            // Skips words with no full slot, using the same test as equals.
            if (slots.inv() shl 7 and slots and -0x7f7f7f7f7f7f7f80L == -0x7f7f7f7f7f7f7f80L) {
                continue
            }

            val bitCount = 8 - (i - lastIndex).inv().ushr(31)
            for (j in 0 until bitCount) {
                if (slots and 0xFFL < 128L) {
                    val index = (i shl 3) + j
                    val key = keys[index]
                    val value = values[index]?.hashCode() ?: 0
                    // Each entry adds its key hash XOR its value hash, with null counting as 0,
                    // and addition makes the total independent of slot order. For example, key 3
                    // with a value hash of 5 adds 3 xor 5 = 6.
                    result += key.hashCode() xor value
                }
                slots = slots shr 8
            }
            if (bitCount != 8) {
                break
            }
        }

        return result
    }

    override fun toString(): String {
        if (size == 0) {
            return "{}"
        }
        val s = StringBuilder()
        s.append('{')
        val k = keys
        val v = values
        var count = 0
        val m = metadata
        for (i in 0..m.count() - 2) {
            var group = m[i]
            val emptyMask = (group.inv() shl 7) and group and -0x7f7f7f7f7f7f7f80L
            if (emptyMask != -0x7f7f7f7f7f7f7f80L) {
                // Same slot count as in equals: 8 for each word, 7 for the last one scanned.
                val slots = 8 - ((i - (m.count() - 2)).inv() ushr 31)
                for (j in 0..<slots) {
                    if (group and 0xFFL < 128L) {
                        val index = (i shl 3) + j
                        val key = k[index]
                        val value = v[index]
                        s.append(key)
                        s.append('=')
                        // A value that is the map itself prints as (this) instead of recursing
                        // into this toString.
                        s.append(if (value === this) "(this)" else value)
                        // Separators follow every entry except the size-th, so size 2 prints as
                        // {1=a, 2=b}.
                        count++
                        if (count < size) {
                            s.append(',')
                            s.append(' ')
                        }
                    }
                    group = group shr 8
                }
                if (slots != 8) {
                    break
                }
            }
        }
        s.append('}')
        return s.toString()
    }
}

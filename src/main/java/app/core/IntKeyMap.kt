/*
 * Implements read-only access to an open-addressing map from Int keys to nullable values. Slots
 * are grouped eight to a long in the control array, and keys and values sit in parallel arrays at
 * the same slot index. A lookup hashes the key into a 7-bit tag and a start slot, then probes
 * group by group until it finds the key or meets a group with an empty slot. equals, hashCode and
 * toString walk every occupied slot through the control words.
 */
package app.core

/**
 * Nothing here fills the arrays or sets capacityMask and size. Lookups assume capacityMask plus
 * one equals the slot count and that control covers every slot plus one more word.
 */
abstract class IntKeyMap {
    /**
     * One byte per slot, eight per long; a byte below 128 marks an occupied slot. Reading it
     * before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var control: LongArray
    /**
     * A key at index n belongs to the slot described by byte n of the control array.
     */
    lateinit var keys: IntArray
    /**
     * Parallel to keys; a null entry is a real stored null, which equals tells apart from an
     * absent key.
     */
    lateinit var values: Array<Any?>

    /**
     * Returns true as soon as a slot with a matching tag also holds the same key. Keys whose tags
     * collide are told apart by the comparison against keys.
     */
    fun containsKey(key: Int): Boolean {
        // Mixes the key bits so that nearby keys spread over different tags and start slots.
        val hash = key * -862048943
        val spread = hash xor (hash shl 16)
        // The low 7 bits are the tag compared against control bytes. The remaining bits, masked by
        // capacityMask, choose the first slot probed.
        val find = spread and 0x7f
        val mask = this.capacityMask
        var h1 = (spread ushr 7) and mask
        var c = 0
        while (true) {
            val control = this.control
            val slot = h1 shr 3
            val shift = (h1 and 7) shl 3
            // Reads the eight control bytes starting at slot h1, which may span two longs. With h1
            // = 11, slot is 1 and shift is 24, so five bytes come from control[1] and three from
            // control[2]. When shift is 0 the sign term zeroes the upper word, because a 64-bit
            // shift on the JVM would act as a shift of 0.
            val ch = ((control[slot + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or
                (control[slot] ushr shift)
            // Compares the tag against all eight bytes at once. match keeps the high bit of each
            // byte that may hold the tag; candidates still need the key check below.
            val cmp = (find * 72340172838076673L) xor ch
            var match = cmp.inv() and (cmp - 72340172838076673L) and -9187201950435737472L
            while (true) {
                if (match != 0L) {
                    // The trailing-zero count divided by 8 is the byte position in the group.
                    // Adding h1 and masking turns it into a slot index that wraps past the end of
                    // the table.
                    val nextMatchIndex = ((match.countTrailingZeroBits() shr 3) + h1) and mask
                    if (this.keys[nextMatchIndex] == key) {
                        return nextMatchIndex >= 0
                    }
                    // Clears the lowest candidate bit so the next matching byte is tried.
                    match = match and (match - 1L)
                } else {
                    // An empty slot in the group ends the probe sequence
                    if ((ch and (ch.inv() shl 6) and -9187201950435737472L) == 0L) {
                        // Each miss moves the start further than the last: with h1 = 5 and mask
                        // 31, the probes start at 5, 13, 29 and then 21.
                        c += 8
                        h1 = (h1 + c) and mask
                        break
                    }
                    // Reached when the group held no matching key but did hold an empty slot, so
                    // the key cannot be stored further along.
                    return false
                }
            }
        }
    }

    /**
     * Probes exactly as containsKey does; equals uses it to tell a stored null from a missing key.
     */
    fun hasKey(key: Int): Boolean {
        val hash = key * -862048943
        val spread = hash xor (hash shl 16)
        val find = spread and 0x7f
        val mask = this.capacityMask
        var h1 = (spread ushr 7) and mask
        var c = 0
        while (true) {
            val control = this.control
            val slot = h1 shr 3
            val shift = (h1 and 7) shl 3
            val ch = ((control[slot + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or
                (control[slot] ushr shift)
            val cmp = (find * 72340172838076673L) xor ch
            var match = cmp.inv() and (cmp - 72340172838076673L) and -9187201950435737472L
            while (true) {
                if (match != 0L) {
                    val nextMatchIndex = ((match.countTrailingZeroBits() shr 3) + h1) and mask
                    if (this.keys[nextMatchIndex] == key) {
                        return nextMatchIndex >= 0
                    }
                    match = match and (match - 1L)
                } else {
                    if ((ch and (ch.inv() shl 6) and -9187201950435737472L) == 0L) {
                        c += 8
                        h1 = (h1 + c) and mask
                        break
                    }
                    return false
                }
            }
        }
    }

    /**
     * Probes the same way but returns the value at the matching slot. It returns null both for a
     * missing key and for a key stored with null.
     */
    fun get(key: Int): Any? {
        val hash = key * -862048943
        val spread = hash xor (hash shl 16)
        val find = spread and 0x7f
        val mask = this.capacityMask
        var h1 = (spread ushr 7) and mask
        var c = 0
        while (true) {
            val control = this.control
            val slot = h1 shr 3
            val shift = (h1 and 7) shl 3
            val ch = ((control[slot + 1] shl (64 - shift)) and (-shift.toLong() shr 63)) or
                (control[slot] ushr shift)
            val cmp = (find * 72340172838076673L) xor ch
            var match = cmp.inv() and (cmp - 72340172838076673L) and -9187201950435737472L
            while (true) {
                if (match != 0L) {
                    val nextMatchIndex = ((match.countTrailingZeroBits() shr 3) + h1) and mask
                    if (this.keys[nextMatchIndex] == key) {
                        // The index is masked, so it is never negative and the value is always
                        // read here.
                        return if (nextMatchIndex >= 0) this.values[nextMatchIndex] else null
                    }
                    match = match and (match - 1L)
                } else {
                    if ((ch and (ch.inv() shl 6) and -9187201950435737472L) == 0L) {
                        c += 8
                        h1 = (h1 + c) and mask
                        break
                    }
                    return null
                }
            }
        }
    }

    /**
     * Two maps are equal when they have the same size and every occupied slot here has an equal
     * value under the same key in the other map. Slot layout plays no part.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is IntKeyMap) return false
        // The size check lets the walk test only this map's entries: same size and every entry
        // found means no extra entries in the other.
        if (other.size != this.size) return false
        val keys = this.keys
        val values = this.values
        val control = this.control
        // The walk covers control words 0 through size minus 2; the last word is not visited.
        val lastGroup = control.size - 2
        if (lastGroup >= 0) {
            var i = 0
            while (true) {
                var group = control[i]
                // Skips a whole word when the mask test finds no occupied byte in it.
                if (((group.inv() shl 7) and group and -9187201950435737472L) != -9187201950435737472L) {
                    // Yields 8 for every word before lastGroup and 7 for lastGroup itself.
                    val bitCount = 8 - ((i - lastGroup).inv() ushr 31)
                    for (j in 0 until bitCount) {
                        // Only occupied bytes are compared; the group is shifted right one byte
                        // per step.
                        if ((group and 0xffL) < 128L) {
                            val index = (i shl 3) + j
                            val key = keys[index]
                            val value = values[index]
                            if (value == null) {
                                // A null value matches only when the other map also maps the key
                                // to null, not when the key is absent.
                                if (other.get(key) != null || !other.hasKey(key)) {
                                    return false
                                }
                            } else if (value != other.get(key)) {
                                return false
                            }
                        }
                        group = group shr 8
                    }
                    // A short word, seven bytes, is only ever the last one visited, so the walk
                    // ends here.
                    if (bitCount != 8) {
                        return true
                    }
                }
                if (i == lastGroup) return true
                i++
            }
        }
        return true
    }

    /**
     * Adds each entry's value hash xor key hash. Addition does not depend on order, so equal maps
     * with different slot layouts give the same sum. A null value counts as 0.
     */
    override fun hashCode(): Int {
        val keys = this.keys
        val values = this.values
        val control = this.control
        var sum = 0
        val lastGroup = control.size - 2
        if (lastGroup >= 0) {
            var i = 0
            while (true) {
                var group = control[i]
                if (((group.inv() shl 7) and group and -9187201950435737472L) != -9187201950435737472L) {
                    val bitCount = 8 - ((i - lastGroup).inv() ushr 31)
                    for (j in 0 until bitCount) {
                        if ((group and 0xffL) < 128L) {
                            val index = (i shl 3) + j
                            sum += (values[index]?.hashCode() ?: 0) xor keys[index].hashCode()
                        }
                        group = group shr 8
                    }
                    if (bitCount != 8) {
                        return sum
                    }
                }
                if (i == lastGroup) return sum
                i++
            }
        }
        return sum
    }

    /**
     * Lists entries in slot order as key=value pairs inside braces; an empty map gives "{}".
     */
    override fun toString(): String {
        if (this.size == 0) {
            return "{}"
        }
        val sb = StringBuilder("{")
        val keys = this.keys
        val values = this.values
        val control = this.control
        var count = 0
        val lastGroup = control.size - 2
        if (lastGroup >= 0) {
            var i = 0
            loop@ while (true) {
                var group = control[i]
                if (((group.inv() shl 7) and group and -9187201950435737472L) != -9187201950435737472L) {
                    val bitCount = 8 - ((i - lastGroup).inv() ushr 31)
                    for (j in 0 until bitCount) {
                        if ((group and 0xffL) < 128L) {
                            val key = keys[(i shl 3) + j]
                            val value = values[(i shl 3) + j]
                            // A value that is this map prints as "(this)", which avoids endless
                            // recursion through its own toString.
                            sb.append(key).append("=").append(if (value === this) "(this)" else value)
                            // The separator is added only while fewer than size entries have been
                            // printed, so size must match the number of occupied slots.
                            if (++count < this.size) {
                                sb.append(", ")
                            }
                        }
                        group = group shr 8
                    }
                    if (bitCount != 8) break@loop
                }
                if (i == lastGroup) {
                    break@loop
                }
                i++
            }
        }
        return sb.append('}').toString()
    }

    /**
     * All lookups mask with this value, so it must be the slot count minus one for the probes to
     * stay in range.
     */
    var capacityMask: Int = 0
    /**
     * Compared in equals and used for separators in toString.
     */
    var size: Int = 0
}

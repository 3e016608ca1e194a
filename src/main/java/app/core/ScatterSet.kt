/*
 * Read operations of an open-addressing hash set whose metadata sits in control, eight bytes per
 * long, beside a parallel slots array. Byte j of control long i describes slots[i * 8 + j].
 * contains hashes the element, probes groups of eight control bytes and checks candidate slots.
 * equals, hashCode and toString walk every control byte below 0x80 and read the matching slot.
 */
package app.core

// Open-addressing hash set: each control long holds the metadata bytes of 8 slots,
// a byte below 0x80 marks a full slot and stores the low 7 bits of its hash.
abstract class ScatterSet {
    /**
     * contains reads control[index + 1] for every group, and the walks stop at meta.size - 2, so
     * one long beyond the scanned range must exist.
     */
    lateinit var control: LongArray
    lateinit var slots: Array<Any?>

    @JvmField
    var mask: Int = 0

    @JvmField
    var size: Int = 0

    fun contains(element: Any?): Boolean {
        // The low 7 bits of h become the tag stored in a full control byte; the higher bits,
        // masked by mask, choose the first probe offset.
        val hash = (element?.hashCode() ?: 0) * -862048943
        val h = hash xor (hash shl 16)
        val tag = h and 0x7F
        val mask = this.mask
        var offset = h ushr 7 and mask
        var step = 0
        while (true) {
            val control = this.control
            val index = offset shr 3
            val shift = (offset and 7) shl 3
            val low = control[index] ushr shift
            // Joins eight control bytes that start at any offset and span two longs. With offset
            // 11, control[1] ushr 24 supplies five bytes and control[2] shl 40 supplies the other
            // three. When shift is 0 the sign mask is zero, because shl 64 acts as shl 0 on the
            // JVM and would OR in the whole next long.
            val g = (control[index + 1] shl (64 - shift)) and ((-shift.toLong()) shr 63) or low

            val mxb = (tag * 0x0101010101010101L) xor g
            // After the xor, bytes equal to tag become zero, and this sets the top bit of each
            // zero byte; a flagged byte is only a candidate until the slots comparison confirms
            // it.
            var hm = mxb.inv() and (mxb - 0x0101010101010101L) and -0x7f7f7f7f7f7f7f80L

            while (hm != 0L) {
                val slotIndex = ((java.lang.Long.numberOfTrailingZeros(hm) shr 3) + offset) and mask
                if (slots[slotIndex] == element) {
                    return true
                }
                hm = hm and (hm - 1L)
            }

            // An empty slot in this group ends the probe sequence.
            if ((g and (g.inv() shl 6) and -0x7f7f7f7f7f7f7f80L) != 0L) {
                return false
            }

            // Each jump is 8 slots longer than the last (8, 16, 24...) and wraps through mask; the
            // loop returns only on a match or on a group holding an empty byte.
            step += 8
            offset = offset + step and mask
        }
    }

    fun isEmpty(): Boolean = size == 0

    fun isNotEmpty(): Boolean = size != 0

    final override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is ScatterSet) return false

        if (other.size != size) return false

        val keys = slots
        val meta = control
        val lastIndex = meta.size - 2
        for (i in 0..lastIndex) {
            var slot = meta[i]

            // A byte keeps its top bit here only when bit 7 is set and bit 0 is clear; when all
            // eight bytes pass, the long holds no full slot and is skipped.
            val special = slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L
            if (special != -0x7f7f7f7f7f7f7f80L) {
                // Gives 8 for every long before lastIndex and 7 for lastIndex; with lastIndex 3,
                // longs 0 to 2 scan 8 bytes and long 3 scans 7.
                val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
                for (j in 0 until bitCount) {
                    if ((slot and 0xFFL) < 128L) {
                        val k = keys[(i shl 3) + j]
                        if (!other.contains(k)) return false
                    }
                    slot = slot shr 8
                }
                if (bitCount != 8) break
            }
            if (i == lastIndex) break
        }

        return true
    }

    final override fun hashCode(): Int {
        var hash = 0
        val keys = slots
        val meta = control
        val lastIndex = meta.size - 2
        for (i in 0..lastIndex) {
            var slot = meta[i]

            val special = slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L
            if (special != -0x7f7f7f7f7f7f7f80L) {
                val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
                for (j in 0 until bitCount) {
                    if ((slot and 0xFFL) < 128L) {
                        val k = keys[(i shl 3) + j]
                        // Adding element hashes, with null counting as 0, makes the result
                        // independent of slot order, as equals requires.
                        hash += k?.hashCode() ?: 0
                    }
                    slot = slot shr 8
                }
                if (bitCount != 8) break
            }
            if (i == lastIndex) break
        }
        return hash
    }

    final override fun toString(): String {
        val transform = ElementFormatter(this, 3)
        val sb = java.lang.StringBuilder()
        sb.append('[')

        val keys = slots
        val meta = control
        val lastIndex = meta.size - 2
        var index = 0

        for (i in 0..lastIndex) {
            var slot = meta[i]

            val special = slot.inv() shl 7 and slot and -0x7f7f7f7f7f7f7f80L
            if (special != -0x7f7f7f7f7f7f7f80L) {
                val bitCount = 8 - ((i - lastIndex).inv() ushr 31)
                for (j in 0 until bitCount) {
                    if ((slot and 0xFFL) < 128L) {
                        val k: Any?

                        k = keys[(i shl 3) + j]

                        if (index == -1) {
                            sb.append("...")
                            return sb.toString()
                        }
                        if (index != 0) sb.append(',').append(' ')
                        sb.append(transform.invoke(k) as CharSequence?)
                        index++
                    }
                    slot = slot shr 8
                }
                if (bitCount != 8) break
            }
            if (i == lastIndex) break
        }
        sb.append(']')
        return sb.toString()
    }
}

/*
 * Handles one zip extra-field record. Any header other than 0x5455 is ignored without reading. For
 * the extended timestamp field, it reads a flag byte and checks that size covers every flagged
 * field. It then reads each flagged little-endian 32-bit time into the matching shared reference,
 * in the order modification, access, creation. References whose flag bit is clear keep their
 * earlier values.
 */
package app.core

import java.io.IOException
import kotlin.jvm.internal.Ref

class ZipExtraTimestampParser(private val modTime: Ref.ObjectRef<Int>, private val accessTime: Ref.ObjectRef<Int>, private val createTime: Ref.ObjectRef<Int>, private val stream: okio.BufferedSource) : (Int, Long) -> Unit {
    override operator fun invoke(headerId: Int, size: Long) {
        // 0x5455: extended timestamp extra field
        if (headerId == 0x5455) {
            // The record must hold at least the flag byte before anything is read.
            if (size < 1L) {
                throw IOException("bad zip: extended timestamp extra too short")
            }
            val flags = this.stream.readByte().toInt()
            val hasMod = (flags and 1) == 1
            val hasAccess = (flags and 2) == 2
            val hasCreate = (flags and 4) == 4
            // The count starts at 1 for the flag byte and adds 4 per set bit. For example, flags 5
            // (mod and create) need 9 bytes, and a smaller size throws before any time is read.
            var len = 1L
            if (hasMod) len += 4L
            if (hasAccess) len += 4L

            if (hasCreate) len += 4L
            if (size < len) {
                throw IOException("bad zip: extended timestamp extra too short")
            }
            if (hasMod) {
                this.modTime.element = this.stream.readIntLe()
            }
            if (hasAccess) {
                this.accessTime.element = this.stream.readIntLe()
            }
            if (hasCreate) {
                this.createTime.element = this.stream.readIntLe()
            }
        }
    }
}

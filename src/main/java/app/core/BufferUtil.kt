/*
 * Offers byte-level helpers over a Z8 buffer: splitting off a line at a known newline offset, and
 * matching the buffered bytes against an integer-encoded trie. matchOption reads segment bytes in
 * place, moving through each segment's f link until it arrives back at the head segment.
 */
package app.core

import kotlin.text.Charsets
import app.core.JW
import app.core.Z8
import app.core.aO

object BufferUtil {
        val hexDigits: ByteArray = "0123456789abcdef".toByteArray(Charsets.UTF_8)

        // Reads a line that ends at the given offset, dropping a '\r' before the '\n'.
        fun readLine(buffer: Z8, newline: Long): String {
            val s: String
            if (newline > 0L) {
                val beforeNewline = newline - 1L
                // Example: newline = 3 with byte 13 at offset 2 calls i0(2) and then G(2); without
                // the 13 it calls i0(3) and then G(1).
                if (buffer.s(beforeNewline) == 13.toByte()) {
                    s = buffer.i0(beforeNewline, Charsets.UTF_8)
                    buffer.G(2L)
                    return s
                }
            }
            s = buffer.i0(newline, Charsets.UTF_8)
            buffer.G(1L)
            return s
        }

        // Walks the options trie over the buffered bytes and returns the index of the matched option.
        fun matchOption(buffer: Z8, options: aO, selectTruncated: Boolean): Int {
            val head: JW? = buffer.a
            // With no head segment nothing can be matched, so the result is -2 when
            // selectTruncated is set and -1 otherwise.
            if (head == null) {
                return if (selectTruncated) -2 else -1
            }
            var pos = head.b
            var limit = head.c
            val trie = options.b
            var data = head.a
            var segment: JW? = head
            // Holds the last non-(-1) second-slot entry seen; a byte mismatch returns it.
            var value = -1
            var index = 0
            outer@ while (true) {
                val trieIndex = index + 1
                val node = trie[index]
                index += 2
                val next = trie[trieIndex]
                if (next != -1) {
                    value = next
                }
                if (segment == null) {
                    break
                }
                var nextStep = 0
                var readPos = 0
                // A negative node is a literal run of -node bytes; e.g. node = -3 at index 0
                // compares the bytes with trie[2], trie[3] and trie[4], then takes trie[5] as the
                // step.
                if (node < 0) {
                    val end = node * -1 + index
                    while (true) {
                        readPos = pos + 1
                        val byteValue = data[pos].toInt() and 0xff
                        val trieIdx = index + 1
                        if (byteValue != trie[index]) {
                            return value
                        }
                        val isEnd = trieIdx == end
                        if (readPos == limit) {
                            segment = segment!!.f
                            readPos = segment!!.b
                            limit = segment.c
                            data = segment.a
                            // Arriving back at head means the bytes ran out; if the run is not
                            // finished, the outer loop ends and the truncated result is returned.
                            if (segment === head) {
                                if (!isEnd) break@outer
                                segment = null
                            }
                        }
                        if (isEnd) {
                            nextStep = trie[trieIdx]
                            break
                        }
                        pos = readPos
                        index = trieIdx
                    }
                } else {
                    // A non-negative node lists node candidate bytes followed by node step
                    // entries; e.g. node = 2 at index 0 tests trie[2] and trie[3], and a hit on
                    // trie[3] takes trie[5].
                    readPos = pos + 1
                    val byteValue = data[pos].toInt() and 0xff
                    val end = index + node
                    while (true) {
                        if (index == end) {
                            return value
                        }
                        if (byteValue == trie[index]) {
                            nextStep = trie[index + node]
                            if (readPos == limit) {
                                segment = segment!!.f
                                readPos = segment!!.b
                                limit = segment.c
                                data = segment.a
                                if (segment === head) {
                                    segment = null
                                }
                            }
                            break
                        }
                        index++
                    }
                }
                // A non-negative step is the matched option index; a negative one is the trie
                // offset of the next node to read.
                if (nextStep >= 0) {
                    return nextStep
                }
                index = -nextStep
                pos = readPos
            }
            // Reached when the input ends before the trie decides: -2 if selectTruncated,
            // otherwise the last recorded value.
            return if (selectTruncated) -2 else value
        }
    }

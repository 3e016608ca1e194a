/*
 * Reads and writes bytes at absolute file positions through either a RandomAccessFile or a
 * FileChannel, whichever the constructor was given. Each method switches on mode, casts source to
 * the matching type and works under the instance lock. Moving the shared file position and then
 * reading or writing are two steps, so another thread must not run between them.
 */
package app.core

import java.io.Closeable
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

// Positional file access backed by a RandomAccessFile (mode 0) or a FileChannel (mode 1).
class FileDataSource : DataSource2 {
    /**
     * 0 pairs with a RandomAccessFile source and 1 with a FileChannel; the casts in every method
     * rely on both constructors setting the two fields together.
     */
    val mode: Int
    val source: Closeable

    constructor(readOnly: Boolean, randomAccessFile: RandomAccessFile) : super(readOnly) {
        mode = 0
        source = randomAccessFile
    }

    constructor(readOnly: Boolean, fileChannel: FileChannel) : super(readOnly) {
        mode = 1
        source = fileChannel
    }

    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int =
        when (mode) {
            0 ->
                synchronized(this) {
                    (source as RandomAccessFile).seek(position)
                    var totalRead = 0
                    // One read may return fewer bytes than asked, so reading repeats: with size 10
                    // and 4 bytes left before end of file, the first read gives 4, the next gives
                    // -1, and 4 is returned.
                    while (totalRead < size) {
                        val read = (source as RandomAccessFile).read(buffer, offset + totalRead, size - totalRead)
                        if (read == -1) {
                            // -1 comes back only when end of file is reached before any byte is
                            // read; a size of 0 skips the loop and returns 0.
                            return if (totalRead == 0) {
                                -1
                            } else {
                                totalRead
                            }
                        }
                        totalRead += read
                    }

                    totalRead
                }
            else ->
                synchronized(this) {
                    (source as FileChannel).position(position)
                    // Each channel read advances the wrapped buffer's own position, so unlike the
                    // RandomAccessFile branch no offset arithmetic is needed.
                    val data = ByteBuffer.wrap(buffer, offset, size)
                    var totalRead = 0
                    while (totalRead < size) {
                        val read = (source as FileChannel).read(data)
                        if (read == -1) {
                            return if (totalRead == 0) {
                                -1
                            } else {
                                totalRead
                            }
                        }
                        totalRead += read
                    }

                    totalRead
                }
        }

    override fun writeAt(position: Long, buffer: ByteArray, offset: Int, size: Int) {
        when (mode) {
            0 ->
                synchronized(this) {
                    (source as RandomAccessFile).seek(position)
                    (source as RandomAccessFile).write(buffer, offset, size)
                }
            else ->
                synchronized(this) {
                    (source as FileChannel).position(position)
                    val data = ByteBuffer.wrap(buffer, offset, size)
                    (source as FileChannel).write(data)
                }
        }
    }

    override fun length(): Long =
        when (mode) {
            0 -> synchronized(this) { (source as RandomAccessFile).length() }
            else -> synchronized(this) { (source as FileChannel).size() }
        }

    override fun flush() {
        when (mode) {
            // Both branches ask the operating system to push written data out to the storage
            // device before returning.
            0 -> synchronized(this) { (source as RandomAccessFile).fd.sync() }
            else -> synchronized(this) { (source as FileChannel).force(true) }
        }
    }

    override fun close() {
        when (mode) {
            0 -> synchronized(this) { (source as RandomAccessFile).close() }
            else -> synchronized(this) { (source as FileChannel).close() }
        }
    }
}

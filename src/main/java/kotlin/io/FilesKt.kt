@file:JvmMultifileClass
@file:JvmName("FilesKt")

package kotlin.io

import java.io.File
import java.io.IOException

/** Copies [source] to [target], overwriting an existing target. */
@Throws(IOException::class)
fun a(source: File, target: File): File {
    return source.copyTo(target, overwrite = true)
}

/** Deletes [file] together with everything below it. */
fun b(file: File): Unit {
    // Returns false rather than throwing when some entry cannot be removed, and that result is
    // dropped here.
    file.deleteRecursively()
}

/** Reads the whole content of [file] as text. */
fun c(file: File): String {
    // Decodes as UTF-8 because no charset is passed.
    return file.readText()
}

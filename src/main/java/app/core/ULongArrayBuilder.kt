/*
 * Growable buffer of unsigned longs whose capacity at least doubles when exceeded; build copies
 * only the first size elements into a ULongArray.
 */
package app.core

import kotlin.ULongArray

@ExperimentalUnsignedTypes
class ULongArrayBuilder: BufferUtils() {
 override var size: Int = 0
 private var elements = LongArray(0)
 override fun ensureCapacity(index: Int) {
  if (index > elements.size) {
   val newSize =maxOf(index,elements.size*2)
   elements = elements.copyOf(newSize)
  }
 }
 override fun build(): ULongArray = ULongArray(elements.copyOf(size))
}

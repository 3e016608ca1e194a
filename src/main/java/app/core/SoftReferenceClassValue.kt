/*
 * Gives each class, on first lookup, its own CacheHolder that starts with an empty soft reference.
 */
package app.core

import java.lang.ref.SoftReference

class SoftReferenceClassValue : ClassValue<Any>() {
    public override fun computeValue(type: Class<*>): Any {
        val ref = CacheHolder()
        ref.reference = SoftReference<Any?>(null)
        return ref
    }
}

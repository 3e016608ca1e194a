/*
 * Acts as a two-argument function whose behaviour is chosen by the integer kind given at
 * construction, and invoke branches on it. Kinds 0–4 and 7–9 work as fold steps over coroutine
 * context elements, with p1 as the accumulator and p2 as the element. Kinds 5 and 6 look up a
 * serializer for a class from a list of type arguments. Kind 10 and above turn an index and an
 * item into a string or id key. Each branch casts its arguments without checks, so a wrong type
 * throws ClassCastException.
 */
package app.core

import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import norrarix.ott.data.remote.aflaam.ServerGroup
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.presentation.events.YsMatchItem

class IndexedFunction2(
    @JvmField val kind: Int,
) : (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        // Returns the boolean accumulator unchanged; the element cast only checks its type.
        0 -> {
            val flag = p1 as Boolean
            p2 as CoroutineContext.Element
            flag
        }
        // Kinds 1 and 2 both merge the element into the accumulated context.
        1 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
        2 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
        3 -> p1 == p2
        4 -> {
            val count = p1 as Int
            p2 as CoroutineContext.Element
            // Folding from 0 counts elements, e.g. three elements give 3.
            count + 1
        }
        5 -> {
            val clazz = p1 as KClass<*>
            val types = p2 as List<*>
            // The `!!` throws if no serializers are found for the type arguments.
            val serializers = SerializerLookup.forTypeArguments(SerializerModules.empty, types, true)!!
            SerializerLookup.parametrizedOrNull(clazz, serializers, TypeArgumentClassifier(types, 0))
        }
        6 -> {
            val clazz = p1 as KClass<*>
            val types = p2 as List<*>
            val serializers = SerializerLookup.forTypeArguments(SerializerModules.empty, types, true)!!
            val serializer = SerializerLookup.parametrizedOrNull(clazz, serializers, TypeArgumentClassifier(types, 1))
            // A null lookup stays null; otherwise the serializer is wrapped to accept null values.
            if (serializer != null) SerializerWrappers.nullable(serializer) else null
        }
        7 -> {
            val e = p2 as CoroutineContext.Element
            val acc = p1
            if (e is ContextElement<*>) {
                val idx = acc as? Int ?: 1
                // A non-Int accumulator counts as 1. Folding from 0 over two ContextElements first
                // returns the element itself, then 1+1 = 2, so one match yields the element and
                // several yield a count.
                if (idx == 0) e else idx + 1
            } else acc
        }
        8 -> {
            val found = p1 as ContextElement<*>?
            val e = p2 as CoroutineContext.Element
            // Keeps the first ContextElement found and ignores later ones.
            found ?: e as? ContextElement<*>
        }
        9 -> {
            val state = p1 as ThreadContextState
            val e = p2 as CoroutineContext.Element
            if (e is ContextElement<*>) {
                // The old value and its element go into the same slot idx, keeping values and
                // elements aligned for later restoring.
                val old = e.updateThreadContext(state.context)
                val idx = state.index
                state.values[idx] = old
                state.index = idx + 1
                state.elements[idx] = e as ContextElement<Any?>
            }
            state
        }
        // Kinds 10–16 ignore the index and use the item's id as the key.
        10 -> {
            p1 as Int
            (p2 as YsMatchItem).id
        }
        11 -> {
            p1 as Int
            (p2 as IptvChannel).id
        }
        12 -> {
            p1 as Int
            (p2 as IptvPackage).id
        }
        13 -> {
            p1 as Int
            (p2 as ChannelItem2).id
        }
        14 -> {
            p1 as Int
            (p2 as IptvPackage).id
        }
        15 -> {
            p1 as Int
            (p2 as IptvChannel).id
        }
        16 -> {
            p1 as Int
            (p2 as ChannelItem2).id
        }
        17 -> {
            p1 as Int
            // The "dub_" prefix keeps these keys apart from plain url keys.
            StringUtils.concatTwo("dub_", (p2 as DubVariant).url)
        }
        18 -> {
            p1 as Int
            (p2 as ServerGroup).familyKey
        }
        // An empty lang becomes "__all__", so the all-languages option still has a non-empty key.
        19 -> {
            p1 as Int
            (p2 as LanguageOption).lang.ifEmpty { "__all__" }
        }
        20 -> {
            // Adding the index keeps keys distinct when two subtitles share a link, e.g. "x_0" and
            // "x_1".
            val index = p1 as Int
            "${(p2 as OpenSubtitle).subDownloadLink}_$index"
        }
        else -> {
            // Any kind other than 0–20 ends here and builds the key as "url_index".
            val index = p1 as Int
            "${(p2 as VideoLink).url}_$index"
        }
    }
}

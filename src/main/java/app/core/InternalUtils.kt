/*
 * Groups small helpers used across the app: set equality, hashing, filtered and union views and
 * bulk removal, glue between futures, listeners and coroutines, builders for library-version
 * components, string normalization and lookup, a tracing check and an extension registry loader.
 * Most methods work only on their arguments and keep no state between calls. The exception is
 * isTraceEnabled, which below API 29 looks up the trace tag and reflective method once, stores
 * them in the object's fields and reuses them afterwards. The object also holds three named
 * sentinel tokens and a shared pool.
 */
package app.core

import android.content.Context
import android.os.Build
import android.os.Trace
import androidx.work.impl.model.WorkSpec
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Locale
import java.util.ServiceConfigurationError
import java.util.ServiceLoader
import java.util.SortedSet
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import norrarix.ott.data.local.dao.DownloadDao

/**
 * Misc. internal helpers: [addCallback], [setEquals], [rethrowInvocationCause].
 */
object InternalUtils : Any() {
    fun addCallback(future: ListenableFuture2, callback: Listener, executor: Executor) {
        // Wraps the future and callback together in a DelayedPageCheck of kind 0 and registers it
        // as the future's listener, to be run through the given executor.
        future.addListener(DelayedPageCheck(future, callback, 0), executor)
    }

    fun requireNonNullArg(value: Any?, name: String) {
        // Only a null value fails, and the exception message is the argument name; any non-null
        // value returns without effect.
        if (value == null) {
            throw NullPointerException(name)
        }
    }

    /** Starts [CombineBlock] undispatched in a scope bound to [continuation]. */
    fun combineInternal(
        continuation: Continuation<Unit>,
        arrayFactory: Function0<*>,
        transform: Function3<*, *, *, *>,
        collector: FlowCollector<Any?>,
        flows: Array<Flow<*>>
    ): Any? {
        // The block's first argument is null, and the scope takes both the caller's continuation
        // and its context, so the combine runs as part of the calling coroutine.
        val block = CombineBlock(null, arrayFactory, transform, collector, flows)
        val scope = FlowScope(continuation, continuation.context)
        val result = CoroutineStarts.startUndispatchedOrReturn(scope, scope, block)
        // A suspension marker is passed up so the caller suspends as well; any finished result is
        // dropped and replaced with Unit.
        if (result === COROUTINE_SUSPENDED) {
            return result
        }
        return Unit
    }

    /** Builds a set component that provides a fixed library name and version. */
    fun libraryVersionComponent(name: String, version: String): Component {
        // Name and version are fixed here, when the component is built, rather than looked up
        // later.
        val libraryVersion = LibraryVersion(name, version)
        val builder = Component.builder(LibraryVersion::class.java)
        builder.type = 1
        builder.factory = InstanceFactory(libraryVersion)
        return builder.build()
    }

    /** Checks whether two sets contain the same elements (order-independent). */
    fun setEquals(set: Set<*>, other: Any?): Boolean {
        if (set === other) {
            return true
        }
        if (other !is Set<*>) {
            return false
        }
        // For sets, equal sizes plus containment in one direction mean the same elements: {1,2}
        // and {2,1} both have size 2 and contain each other. A set that rejects a null or a
        // foreign element type in containsAll counts as unequal.
        return try {
            set.size == other.size && set.containsAll(other)
        } catch (_: NullPointerException) {
            false
        } catch (_: ClassCastException) {
            false
        }
    }

    /** Returns a filtered view of [set]; filtering an already filtered set combines both filters. */
    fun filter(set: Set<Any?>, predicate: ElementFilter?): FilteredSet {
        // Sorted input is checked first so that it keeps a sorted view. A set that is already
        // filtered is unwrapped to its unfiltered set, and its predicate is joined with the new
        // one in AllOfFilter, old predicate first, so views never nest.
        if (set is SortedSet<*>) {
            if (set is FilteredSet) {
                val combined = AllOfFilter(listOf(set.predicate!!, predicate))
                return FilteredSortedSet(set.unfiltered as SortedSet<*>, combined)
            }
            return FilteredSortedSet(set, predicate)
        }
        if (set is FilteredSet) {
            val combined = AllOfFilter(listOf(set.predicate!!, predicate))
            return FilteredSet(set.unfiltered as Set<*>, combined)
        }
        return FilteredSet(set, predicate)
    }

    /** Builds a set component whose library version is read from the [Context]. */
    fun contextVersionComponent(name: String, extractor: VersionExtractor): Component {
        val builder = Component.builder(LibraryVersion::class.java)
        builder.type = 1
        // Context is declared as a required dependency, and the factory gets the name, the
        // extractor and the value 19.
        builder.add(Dependency.required(Context::class.java))
        builder.factory = ComponentFactory(name, extractor, 19)
        return builder.build()
    }

    /** Builds the id/generation key of a WorkSpec. */
    fun toWorkKey(workSpec: WorkSpec): WorkKey {
        return WorkKey(workSpec.id, workSpec.generation)
    }

    /** Returns the value of a completed future, waiting through interrupts and restoring the flag afterwards. */
    @Throws(ExecutionException::class)
    fun getDone(future: Future<*>): Any? {
        // Only completed futures are accepted, so the get below returns without blocking. An
        // ExecutionException from the future propagates unchanged.
        if (!future.isDone) {
            throw IllegalStateException(Formats.lenientFormat("Future was expected to be done: %s", future))
        }
        var interrupted = false
        try {
            while (true) {
                try {
                    // An interrupt does not stop the wait; get is retried, and the finally block
                    // sets the thread's interrupt flag again so callers can still see it.
                    return future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt()
            }
        }
    }

    /** Sum of the element hash codes, null counting as 0. */
    fun setHashCode(set: Set<*>): Int {
        // Addition does not depend on order, so equal sets give equal hashes, and Int overflow
        // simply wraps. For example, {1, null, 3} gives 1 + 0 + 3 = 4.
        var hash = 0
        for (element in set) {
            hash += element?.hashCode() ?: 0
        }
        return hash
    }

    /** Wraps a nullable value in an Optional (absent if null). */
    fun optionalOf(value: Any?): Optional {
        return if (value == null) Optional.EMPTY else Optional(value)
    }

    /** Returns a view combining [set1] and [set2]. */
    fun unionView(set1: Set<Any?>, set2: Set<Any?>): CollectionHolder {
        // Both sets are checked before the view is created, so a null set fails here rather than
        // later when the view is used.
        Checks.checkNotNull(set1, "set1")
        Checks.checkNotNull(set2, "set2")
        return CollectionHolder(set1, set2, 1)
    }

    /**
     * traceTag and isTagEnabledMethod are filled by isTraceEnabled on its first call below API 29
     * and reused on later calls.
     */
    var traceTag: Long = 0
    var isTagEnabledMethod: Method? = null
    var traceBeginMethod: Method? = null
    var traceEndMethod: Method? = null
    var appContext: Context? = null
    var appContextRef: WeakReference<Any>? = null

    /** Whether app tracing is enabled; before API 29 this is looked up through reflection. */
    fun isTraceEnabled(): Boolean {
        if (Build.VERSION.SDK_INT >= 29) {
            // From API 29 on, the call is delegated and no reflection is used.
            return TraceCompat29.isEnabled()
        }
        return try {
            // traceTag is assigned before the method, so a non-null method implies the tag is
            // already loaded.
            if (isTagEnabledMethod == null) {
                traceTag = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                val isEnabledMethod =
                    Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
                isTagEnabledMethod = isEnabledMethod
            }
            val enabledMethod = isTagEnabledMethod
            val invoke = enabledMethod!!.invoke(null, traceTag)
            invoke as Boolean
        } catch (e: Exception) {
            // An InvocationTargetException rethrows its cause. Any other failure, such as a
            // missing field or method, makes tracing count as disabled.
            rethrowInvocationCause(e)
            false
        }
    }

    /** Converts the given string to lowercase, returning empty string if null. */
    fun lowerOrEmpty(string: String?): String {
        // A fixed English locale keeps case mapping the same on every device locale; under a
        // Turkish locale, for example, "I" would not lower to "i".
        return if (string == null) "" else string.lowercase(Locale.ENGLISH)
    }

    /** Normalizes a key string by lowercasing and trimming whitespace. */
    fun normalizeKey(string: String?): String {
        // Trimming everything up to the space character also strips tabs and other control
        // characters from both ends, so " Foo\t" becomes "foo" and null becomes "".
        return lowerOrEmpty(string).trim { it <= ' ' }
    }

    /** Removes every element of [collection] from [set]; returns whether [set] changed. */
    fun removeAll(set: MutableSet<Any?>, collection: Collection<*>): Boolean {
        var elements: Collection<*> = collection
        // A counted collection is replaced by its set of distinct elements, so each value is
        // checked only once.
        if (elements is CountedCollection) {
            elements = elements.elementSet()
        }
        var changed = false
        // When the elements form a set larger than the target, the target is scanned and looked up
        // in that set instead. For example, a 3-element target against 10 elements needs 3 lookups
        // instead of 10 removals.
        if (elements is Set<*> && elements.size > set.size) {
            val iterator = set.iterator()
            while (iterator.hasNext()) {
                if (elements.contains(iterator.next())) {
                    iterator.remove()
                    changed = true
                }
            }
            return changed
        }
        for (element in elements) {
            changed = changed or set.remove(element)
        }
        return changed
    }

    /** Truncates a string to at most 127 characters. */
    fun truncateForLog(string: String): String {
        val length: Int
        // Strings of 127 characters or fewer are returned unchanged; a 200-character string keeps
        // its first 127 characters.
        if (string.length > 127) {
            length = 127
            return string.substring(0, length)
        } else {
            return string
        }
    }

    /** Updates a download's state in the DAO, stamped with the current time. */
    suspend fun updateDownloadState(
        dao: DownloadDao,
        downloadId: Long,
        newState: String
    ) = dao.updateState(downloadId, newState, System.currentTimeMillis())

    /** Finds the value corresponding to the given key in a parallel key/value array. */
    fun mapLookup(key: String?, keys: Array<String?>, values: Array<String?>): String? {
        // Only indices present in both arrays are compared, so keys without a matching value are
        // never found. A null key matches a null entry, and the first match wins when keys repeat.
        // For example, keys ["a","b"] with values ["1"] return null for "b".
        val length = keys.size.coerceAtMost(values.size)
        for (i in 0 until length) {
            val areEqual =
                if (key == null) {
                    keys[i] == null
                } else {
                    key == keys[i]
                }
            if (areEqual) {
                return values[i]
            }
        }
        return null
    }

    /** Loads the generated extension registry, falling back to service loading when its class is missing. */
    fun loadExtensionRegistry(): ExtensionRegistry? {
        val classLoader = InternalUtils::class.java.classLoader
        val className: String
        if (ExtensionRegistry::class.java != ExtensionRegistry::class.java) {
            if (ExtensionRegistry::class.java.getPackage() != InternalUtils::class.java.getPackage()) {
                throw IllegalArgumentException(ExtensionRegistry::class.java.name)
            }
            className = ExtensionRegistry::class.java.getPackage().name + ".BlazeGenerated" +
                ExtensionRegistry::class.java.simpleName + "Loader"
        } else {
            className = "com.google.protobuf.BlazeGeneratedExtensionRegistryLiteLoader"
        }
        try {
            // The class is loaded with initialization through this object's own class loader and
            // built with its no-argument constructor. Any reflective failure is wrapped in
            // IllegalStateException.
            val loaderClass = Class.forName(className, true, classLoader)
            try {
                return RegistryLoaders.asLoader(loaderClass.getConstructor().newInstance()) as ExtensionRegistry?
            } catch (e: NoSuchMethodException) {
                throw IllegalStateException(e)
            } catch (e: InstantiationException) {
                throw IllegalStateException(e)
            } catch (e: IllegalAccessException) {
                throw IllegalStateException(e)
            } catch (e: InvocationTargetException) {
                throw IllegalStateException(e)
            }
        } catch (e: ClassNotFoundException) {
            // When the generated class is absent, loaders are found through ServiceLoader. A
            // provider that fails with ServiceConfigurationError is logged at SEVERE and skipped,
            // so the others still load.
            val iterator = ServiceLoader.load(InternalUtils::class.java, classLoader).iterator()
            val list = ArrayList<Any?>()
            while (iterator.hasNext()) {
                try {
                    list.add(RegistryLoaders.asLoader(iterator.next()))
                } catch (e1: ServiceConfigurationError) {
                    Logger.getLogger(ExtensionRegistryFactory::class.java.name)
                        .logp(
                            Level.SEVERE, "com.google.protobuf.GeneratedExtensionRegistryLoader", "load",
                            "Unable to load " + ExtensionRegistry::class.java.simpleName, e1
                        )
                    continue
                }
            }
            // A single loader is returned as is and none gives null. Several loaders are merged by
            // calling the registry's static combine method reflectively with the whole list.
            if (list.size == 1) {
                return list[0] as ExtensionRegistry?
            }
            if (list.size == 0) {
                return null
            }
            try {
                return ExtensionRegistry::class.java.getMethod("combine", Collection::class.java)
                    .invoke(null, list) as ExtensionRegistry?
            } catch (e1: NoSuchMethodException) {
                throw IllegalStateException(e1)
            } catch (e1: IllegalAccessException) {
                throw IllegalStateException(e1)
            } catch (e1: InvocationTargetException) {
                throw IllegalStateException(e1)
            }
        }
        throw NullPointerException()
    }

    // Reflection: rethrow the cause of an InvocationTargetException unchecked.
    fun rethrowInvocationCause(e: Exception) {
        // A RuntimeException cause is thrown as is and any other cause is wrapped in a
        // RuntimeException. Exceptions of other kinds return normally, so the caller chooses its
        // own fallback.
        if (e is InvocationTargetException) {
            val cause = e.cause
            if (cause is RuntimeException) {
                throw cause
            }
            throw RuntimeException(cause)
        }
    }
    /**
     * The three sentinels are separate objects with their own labels, and all of them use kind 2.
     */
    val nullSentinel = ClosedToken("NULL", 2)
    val uninitializedSentinel = ClosedToken("UNINITIALIZED", 2)
    val doneSentinel = ClosedToken("DONE", 2)

    val bufferPool = ProviderSource(16)

}

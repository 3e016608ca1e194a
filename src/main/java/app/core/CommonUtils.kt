/*
 * Gathers unrelated helpers behind an abstract lifecycle base class whose subclasses implement
 * onCreate, onStart, onStop and setEnabled. The companion holds job helpers that reach internal
 * kotlinx.coroutines members, which the file-level visibility suppression allows. It also holds
 * device checks whose results are cached in nullable fields, zigzag decoding, and a TLS name
 * mapping. An XML font-family parser returns either a provider entry or a list of font file
 * entries, and the parser and its children share skipSubtree to step past elements they do not
 * read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import android.content.Context
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.os.Build
import android.os.Looper
import android.util.Base64
import android.util.TypedValue
import android.util.Xml
import android.view.View

import androidx.core.content.res.FontResourcesParserCompat.FamilyResourceEntry
import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry
import androidx.core.content.res.FontResourcesParserCompat.ProviderResourceEntry
import androidx.core.provider.FontRequest
import androidx.core.view.allViews
import androidx.customview.poolingcontainer.PoolingContainerListenerHolder
import androidx.customview.poolingcontainer.callPoolingContainerOnRelease

import com.google.android.gms.common.util.PlatformVersion

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Empty
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.JobNode
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.threadContextElements
import kotlinx.coroutines.unboxState

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

import norrarix.ott.R
import okhttp3.TlsVersion

/**
 * kind is fixed at construction, and only the value 10 changes hashCode and toString; any other
 * value keeps the default identity hash and string.
 */
abstract class CommonUtils(val kind: Int) {

    /**
     * With kind 10 the hash comes from the simple class name, so two instances of a subclass named
     * Foo both hash to the hash of "Foo".
     */
    override fun hashCode(): kotlin.Int {
        return when (kind) {
            10 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    override fun toString(): kotlin.String {
        return when (kind) {
            // simpleName is null for an anonymous class, so the !! throws for such a subclass when
            // kind is 10.
            10 -> javaClass.kotlin.simpleName!!
            else -> super.toString()
        }
    }

    abstract fun onCreate()
    abstract fun onStart()
    abstract fun onStop()
    abstract fun setEnabled(b: kotlin.Boolean)
    open fun onStateChanged(b: kotlin.Boolean) {}
    /**
     * The default throws, so a subclass must override this if createClient is ever reached.
     */
    open fun buildClient(
        baseClient: Context,
        mainLooper: Looper?,
        clientCallbacks: Any,
        baseClientBuilder: Any?,
        baseImpl1: Any,
        baseImpl: Any
    ): Any { throw UnsupportedOperationException("buildClient must be implemented") }
    /**
     * Forwards every argument unchanged to buildClient; overriding this method alone bypasses
     * buildClient.
     */
    open fun createClient(context: Context, looper: Looper, cb: Any, clientBuilder: Any?, impl1: Any, impl: Any): Any {
        return buildClient(context, looper, cb, clientBuilder, impl1, impl)
    }
    companion object {
        var shared: Any? = null
        /**
         * These Symbols are sentinels compared by identity; the string given to each is only its
         * debug name.
         */
        internal val completingAlreadyState = Symbol("COMPLETING_ALREADY")
        internal val completingWaitingState = Symbol("COMPLETING_WAITING_CHILDREN")
        internal val completingRetryState = Symbol("COMPLETING_RETRY")
        internal val tooLateToCancelState = Symbol("TOO_LATE_TO_CANCEL")
        internal val sealedState = Symbol("SEALED")
        /**
         * Built on first read and reused after that; the Boolean is the flag that Empty is
         * constructed with.
         */
        val falseValue: Any by lazy<Any> { Empty(false) }
        val trueValue: Any by lazy<Any> { Empty(true) }
        val defaultMarker = object : Marker {}
        /**
         * Null means not yet checked; isWatchDevice fills hasCnGoogle and isWatch on its first
         * call and reads the cached values afterwards.
         */
        var hasCnGoogle: Boolean? = null
        var isWatch: Boolean? = null
        var cachedFlagN: Boolean? = null
        var cachedFlagM: Boolean? = null

        /**
         * Job(null) makes a root job with no parent, so cancelling it does not reach any other
         * job.
         */
        fun create(): CompletableJob { return Job(null) }
        // Releases the compositions of the view and all its descendants, newest listener first.
        fun disposeComposition(requireView: View) {
            requireView.callPoolingContainerOnRelease()
        }
        /**
         * Does nothing when the context has no Job; a null cause lets the job build its own
         * default cancellation exception.
         */
        fun cancelJob(coroutineContext: CoroutineContext, cause: CancellationException?) {
            coroutineContext[Job.Key]?.cancel(cause)
        }
        /**
         * join suspends until the job and its children have finished, so the caller resumes only
         * after their cleanup; if the caller itself is cancelled while waiting, join throws.
         */
        suspend fun cancelAndAwait(job1: Job) {
            job1.cancel(null)
            job1.join()
        }
        @OptIn(InternalCoroutinesApi::class)
        fun ensureActive(coroutineContext: CoroutineContext) {
            // Throws the job's own cancellation exception whenever isActive is false, which covers
            // a cancelled job, a completed one and a lazy one not yet started; a context with no
            // Job never throws.
            coroutineContext[Job.Key]?.let { if (!it.isActive) throw it.getCancellationException() }
        }
        /**
         * Maps JSSE protocol names to OkHttp constants, e.g. "TLSv1" gives TLS_1_0, while an
         * unknown name such as "TLSv1.4" throws IllegalArgumentException.
         */
        fun parseTlsVersion(javaName: kotlin.String): TlsVersion = when (javaName) {
            "TLSv1.3" -> TlsVersion.TLS_1_3; "TLSv1.2" -> TlsVersion.TLS_1_2; "TLSv1.1" -> TlsVersion.TLS_1_1
            "TLSv1" -> TlsVersion.TLS_1_0; "SSLv3" -> TlsVersion.SSL_3_0
            else -> throw IllegalArgumentException("Unexpected TLS version: $javaName")
        }
        /**
         * Returns the holder stored under the view tag, creating and storing one on the first call
         * so later calls for the same view get the same instance; a tag of another type under that
         * key makes the cast throw.
         */
        fun PoolingContainerListenerHolder(view: View): Any {
            return view.getTag(R.id.pooling_container_listener_holder_tag) as PoolingContainerListenerHolder? ?: run {
                val holder = PoolingContainerListenerHolder()
                view.setTag(R.id.pooling_container_listener_holder_tag, holder)
                holder
            }
        }
        @OptIn(InternalCoroutinesApi::class)
        @Suppress("DEPRECATION_ERROR")
        internal fun attachHandle(parent: Job, handle: JobNode): DisposableHandle = when (parent) {
            is kotlinx.coroutines.JobSupport -> parent.invokeOnCompletionInternal(true, handle)
            else -> parent.invokeOnCompletion(handle.onCancelling, true) { handle.invoke(it) }
        }
        /**
         * Returns true only when the active network advertises the internet capability; a missing
         * connectivity service, no active network or no capabilities all give false.
         */
        fun isNetworkAvailable(context: Context): kotlin.Boolean {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager ?: return false
            val network = cm.activeNetwork ?: return false
            return cm.getNetworkCapabilities(network)?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        }
        /**
         * A context without a Job counts as active here, whereas requireJob errors in that case.
         */
        fun isJobActive(coroutineContext: CoroutineContext): kotlin.Boolean {
            return coroutineContext[Job.Key]?.isActive ?: true
        }
        /**
         * The feature lookups run once per process, and later calls ignore the given context. A
         * device counts as a watch when it has the watch feature, or when it has cn.google and is
         * either below O or at R or above, so a cn.google device on O through Q returns false.
         */
        fun isWatchDevice(context: Context): kotlin.Boolean {
            val pm = context.packageManager
            if (isWatch == null) {
                isWatch = pm.hasSystemFeature("android.hardware.type.watch")
            }
            if (hasCnGoogle == null) {
                hasCnGoogle = context.packageManager.hasSystemFeature("cn.google")
            }
            return isWatch == true || (hasCnGoogle == true && (!PlatformVersion.isAtLeastO() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R))
        }
        /**
         * Throws IllegalStateException naming the context when no Job is present.
         */
        fun requireJob(coroutineContext: CoroutineContext): Job { return coroutineContext[Job.Key] ?: error("Current context doesn't contain Job in it: $coroutineContext") }
        fun unwrapState(state: Any?): Any? { return state.unboxState() }
        // Runs the block undispatched in the given context, with the thread context elements installed meanwhile.
        suspend fun <V, T> withCoroutineContext(context: CoroutineContext, value: V, countOrElement: Any?, block: suspend (V) -> T): T =
            withContextUndispatched(context, value, countOrElement ?: threadContextElements(context), block)
        /**
         * The low bit becomes an all-ones or zero sign mask, and the rest shifted right unsigned
         * is the magnitude, so 0, 1, 2, 3, 4 map to 0, -1, 1, -2, 2. For 3: -(3 and 1) is -1, 3
         * ushr 1 is 1, and -1 xor 1 is -2.
         */
        fun decodeZigZag(value: kotlin.Int): kotlin.Int { return -(value and 1) xor (value ushr 1) }
        /**
         * Same decoding for 64-bit values; for 5L, -(1) xor 2 gives -3.
         */
        fun decodeZigZagLong(value: kotlin.Long): kotlin.Long { return -(value and 1L) xor (value ushr 1) }
        @Throws(IOException::class, XmlPullParserException::class)
        fun parseFontFamily(parser: XmlResourceParser, resources: android.content.res.Resources): FamilyResourceEntry? {
            // Advances to the first start tag; if the document ends first, eventType stays
            // END_DOCUMENT and the check below throws.
            while (true) { if (parser.next() == XmlPullParser.START_TAG || parser.eventType == XmlPullParser.END_DOCUMENT) break }
            if (parser.eventType == XmlPullParser.START_TAG) {
                // require throws XmlPullParserException unless the root element is named
                // font-family.
                parser.require(XmlPullParser.START_TAG, null, "font-family")
                if (parser.name == "font-family") {
                    // When attributes are absent, the defaults are certificate resource 0,
                    // strategy 1 and a timeout of 500 ms.
                    val array: TypedArray = resources.obtainAttributes(Xml.asAttributeSet(parser), androidx.core.R.styleable.FontFamily)
                    val providerAuthority = array.getString(0)
                    val providerPackage = array.getString(4)
                    val query = array.getString(5)
                    val certsId = array.getResourceId(1, 0)
                    val strategy = array.getInteger(2, 1)
                    val fontTimeoutMs = array.getInteger(3, 500)
                    val systemFontFamilyName = array.getString(6)
                    // Every attribute is copied out before recycle, because a recycled TypedArray
                    // must not be read.
                    array.recycle()
                    // Only when authority, package and query are all set does the family become a
                    // provider entry, and its child elements are skipped without being read.
                    if (providerAuthority != null && providerPackage != null && query != null) {
                        while (parser.next() != XmlPullParser.END_TAG) skipSubtree(parser)
                        val certsArray = loadFontCertificates(resources, certsId)
                        return ProviderResourceEntry(FontRequest(providerAuthority, providerPackage, query, certsArray), null, strategy, fontTimeoutMs, systemFontFamilyName)
                    }
                    // Otherwise each font child becomes one file entry, and any other child
                    // element is skipped whole.
                    val filesList = ArrayList<FontFileResourceEntry>()
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.eventType == XmlPullParser.START_TAG) {
                            if (parser.name == "font") {
                                val fileArray = resources.obtainAttributes(Xml.asAttributeSet(parser), androidx.core.R.styleable.FontFamilyFont)
                                // Each attribute is read from the first index when that index has
                                // a value, else from the fallback index; weight defaults to 400,
                                // and italic is true only for the value 1.
                                val styleindex = if (fileArray.hasValue(8)) 8 else 1
                                val weight = fileArray.getInt(styleindex, 400)
                                val italicindex = if (fileArray.hasValue(6)) 6 else 2
                                val isItalic = 1 == fileArray.getInt(italicindex, 0)
                                val variationSettingsIndex = if (fileArray.hasValue(9)) 9 else 3
                                val ttcIndexIndex = if (fileArray.hasValue(7)) 7 else 4
                                val variationSettings = fileArray.getString(ttcIndexIndex)
                                val ttcIndex = fileArray.getInt(variationSettingsIndex, 0)
                                val filenameIndex = if (fileArray.hasValue(5)) 5 else 0
                                val resourceIdIndex = if (fileArray.hasValue(5)) 5 else 0
                                val resourceId = fileArray.getResourceId(resourceIdIndex, 0)
                                val filename = fileArray.getString(filenameIndex)
                                fileArray.recycle()
                                while (parser.next() != XmlPullParser.END_TAG) skipSubtree(parser)
                                @Suppress("ARGUMENT_TYPE_MISMATCH") filesList.add(FontFileResourceEntry(filename, weight, isItalic, variationSettings, ttcIndex, resourceId))
                            } else skipSubtree(parser)
                        }
                    }
                    // A family with no font children falls through to return null.
                    if (filesList.isNotEmpty()) return FontFamilyFilesResourceEntry(filesList.toTypedArray())
                } else skipSubtree(parser)
            } else throw XmlPullParserException("No start tag found")
            return null
        }
        /**
         * Returns an empty list for id 0 or for an empty array, and each string is Base64 decoded
         * into the bytes of one certificate.
         */
        fun loadFontCertificates(resources: android.content.res.Resources, certsId: kotlin.Int): List<List<ByteArray>> {
            if (certsId == 0) return emptyList()
            val typedArray = resources.obtainTypedArray(certsId)
            return try {
                // This early return still passes through finally, so the array is recycled on
                // every path.
                if (typedArray.length() == 0) return emptyList()
                val typedArrays = ArrayList<List<ByteArray>>()
                // If the first item is a reference, each non-zero referenced string array becomes
                // one certificate set; otherwise the array itself is read as a single set.
                if (typedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
                    for (index in 0 until typedArray.length()) {
                        val resourceIdentifier = typedArray.getResourceId(index, 0)
                        if (resourceIdentifier != 0) {
                            val stringArray = resources.getStringArray(resourceIdentifier)
                            val certList = ArrayList<ByteArray>()
                            for (str in stringArray) { certList.add(Base64.decode(str, Base64.DEFAULT)) }
                            typedArrays.add(certList)
                        }
                    }
                } else {
                    val stringArray = resources.getStringArray(certsId)
                    val certList = ArrayList<ByteArray>()
                    for (str in stringArray) { certList.add(Base64.decode(str, Base64.DEFAULT)) }
                    typedArrays.add(certList)
                }
                typedArrays
            } finally { typedArray.recycle() }
        }
        @Throws(IOException::class, XmlPullParserException::class)
        fun skipSubtree(parser: XmlResourceParser) {
            // Called with the parser on a start tag, so depth begins at 1. At <a> in <a><b/></a>,
            // the start of b raises depth to 2, its end lowers it to 1, and a's end reaches 0,
            // leaving the parser on a's end tag. Text and other events leave depth unchanged.
            var depth = 1
            while (depth != 0) {
                when (parser.next()) {
                    XmlPullParser.END_TAG -> depth--
                    XmlPullParser.START_TAG -> depth++
                }
            }
        }
    }
}

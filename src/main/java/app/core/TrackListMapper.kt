/*
 * Wraps one untyped delegate and a kind number, and exposes many unrelated operations on it. Each
 * operation casts delegate to the one type it needs: a consent EnumMap, a protobuf-style
 * CodedOutput, a SessionManager, a View, a ContentProvider loader, WebView boundary objects, an
 * array of MessageLayoutFactory, or connection and event handlers. The secondary constructors set
 * the matching delegate and kind. Callers must only invoke methods that fit the delegate, because
 * any other cast throws. kind only changes behaviour in toString, hideInput and requestFocus. The
 * session methods share state through the manager's prefs, and startGroup and endGroup must be
 * paired around a group body.
 */
package app.core

import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.Window
import java.util.ArrayList
import java.util.EnumMap
import java.util.HashMap
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.collections.Grouping
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import androidx.collection.ArrayMap

/**
 * delegate is a var, so it can be replaced after construction; its runtime type, not kind, decides
 * which methods work.
 */
class TrackListMapper(var delegate: Any?, val kind: Int) : Grouping<Any?, Any?>, ValueFactory, ConnectedListener, ConnectFailureListener, AnalyticsEventReceiver, WebViewProviderBridge, MessageLayoutFactory {
    /**
     * Kind 17 starts with an empty consent map; any other kind gets PlatformUtil(4), which
     * getBuffer returns.
     */
    constructor(kind: Int) : this(if (kind == 17) EnumMap<ConsentType, ConsentSource>(ConsentType::class.java) else PlatformUtil(4), kind)
    /**
     * Starts with a null delegate: kind 0 hideInput and requestFocus then do nothing, while
     * methods that cast to a non-null type throw.
     */
    constructor(kind: Int, flag: Boolean) : this(null, kind)

    /**
     * Kind 11, holding the insets controller that windowDelegate picks by SDK level.
     */
    constructor(window: Window, view: View) : this(windowDelegate(window, view), 11)

    /**
     * Copies the given map into a new EnumMap, so later changes to the argument do not reach this
     * mapper.
     */
    constructor(map: EnumMap<ConsentType, ConsentSource>) : this(EnumMap<ConsentType, ConsentSource>(
        ConsentType::class.java
    ).apply {
        putAll(map)
    }, 17)

    /**
     * Kind 5: a pool with no core threads and no thread limit. Each task goes straight to an idle
     * thread or a new one through the SynchronousQueue, and idle threads end after 60 seconds.
     */
    constructor(threadFactory: TaskThreadFactory) : this(ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue(), threadFactory), 5)
    /**
     * Kind 20; the argument is passed to Assertions.checkNotNull before it is stored.
     */
    constructor(service: ServiceHandle) : this(service.also { Assertions.checkNotNull(it) }, 20)
    /**
     * Kind 22. A null output throws at once, and the output's wrapper is pointed back at this
     * mapper so writeGroup and writeMessage can hand it to the schema.
     */
    constructor(output: CodedOutput?) : this(output ?: throw NullPointerException("output"), 22) {
        (delegate as CodedOutput).wrapper = this
    }

    companion object {
        /**
         * Only a one-character string is decoded; null, empty or longer input gives UNINITIALIZED
         * (for example "ab"). The result has kind 18.
         */
        fun fromString(value: String?): TrackListMapper {
            val state = if (!TextUtils.isEmpty(value) && value!!.length <= 1) ConsentCodes.fromChar(value[0]) else ConsentState.UNINITIALIZED
            return TrackListMapper(state, 18)
        }

        /**
         * SDK 30 and above get InsetsControllerApi30 with 1, SDK 26 to 29 get
         * InsetsControllerApi26 with 0, and below 26 InsetsControllerApi30 is used again with 0.
         */
        private fun windowDelegate(window: Window, view: View): Any {
            val helper = ViewWindowHelper(view)
            return if (Build.VERSION.SDK_INT >= 30) {
                InsetsControllerApi30(
                    window, helper, 1
                )
            } else {
                if (Build.VERSION.SDK_INT >= 26) {
                    InsetsControllerApi26(window, helper, 0)
                } else {
                    InsetsControllerApi30(window, helper, 0)
                }
            }
        }
    }

    /**
     * A non-empty origin is rejected with IllegalStateException. Otherwise the bundle is
     * dispatched as an auto _err event stamped with the current wall-clock time.
     */
    override fun onEvent(origin: String?, eventName: String?, bundle: Bundle?) {
        val dispatcher = delegate as EventDispatcher
        if (!TextUtils.isEmpty(origin)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        dispatcher.dispatch("auto", "_err", bundle, true, true, System.currentTimeMillis())
    }

    /**
     * Together with sourceIterator, this lets Kotlin grouping operations group the QualityOption
     * items in delegate by their key.
     */
    override fun keyOf(element: Any?): Any? {
        return (element as QualityOption).key
    }

    override fun sourceIterator(): Iterator<Any?> {
        return (delegate as Iterable<Any?>).iterator()
    }

    /**
     * Copies the delegate collection into a fresh list before handing it to
     * FlowFirstHelper.fromList, so the result is a snapshot taken at this call.
     */
    override fun create(container: DependencyContainer): Any? {
        val arrayList: MutableList<Any?> = ArrayList()
        arrayList.addAll(delegate as Collection<Any?>)
        return FlowFirstHelper.fromList(arrayList)
    }

    override fun onFailed(failure: ConnectFailure) {
        (delegate as ConnectFailureHandler).onFailed(failure)
    }

    override fun onSuspended(reason: Int) {
        (delegate as ConnectedHandler).onSuspended(reason)
    }

    /**
     * Factories are tried in array order, and the first that supports type builds the layout; if
     * none does, including with an empty array, it throws.
     */
    override fun layoutFor(type: Class<*>): MessageLayout {
        val factories = delegate as kotlin.Array<MessageLayoutFactory>
        for (factory in factories) {
            if (factory.supports(type)) {
                return factory.layoutFor(type)
            }
        }
        throw UnsupportedOperationException(
            "No factory is available for message type: " + type.name
        )
    }

    override fun getSupportedFeatures(): kotlin.Array<String> {
        return (delegate as WebViewProviderFactoryBoundaryInterface).supportedFeatures
    }

    /**
     * The raw statics object is passed through LockFactory.castProxy with the interface class, and
     * the result is cast to that interface.
     */
    override fun getStatics(): StaticsBoundaryInterface {
        return LockFactory.castProxy(
            StaticsBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).statics
        ) as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return LockFactory.castProxy(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (
                (delegate as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter
                )
        ) as WebkitToCompatConverterBoundaryInterface
    }

    /**
     * Same scan as layoutFor, without building anything; an empty array gives false.
     */
    override fun supports(type: Class<*>): Boolean {
        val factories = delegate as Array<MessageLayoutFactory>
        for (factory in factories) {
            if (factory.supports(type)) {
                return true
            }
        }
        return false
    }

    override fun onConnected() {
        (delegate as ConnectedHandler).onConnected()
    }

    /**
     * Kind 0 hides the soft keyboard for the view's window and does nothing if delegate is null;
     * every other kind forwards to CommonUtils.onCreate.
     */
    fun hideInput() {
        when (kind) {
            0 -> {
                val view = delegate as android.view.View?
                if (view != null) { (view.context.getSystemService("input_method") as android.view.inputmethod.InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0) }
            }
            else -> { (delegate as CommonUtils).onCreate() }
        }
    }

    fun setActive(enabled: Boolean) {
        (delegate as CommonUtils).setEnabled(enabled)
    }

    fun deactivate() {
        (delegate as CommonUtils).onStart()
    }

    fun requestFocus() {
        when (kind) {
            0 -> {
                val view = delegate as android.view.View?
                if (view != null) {
                    // An editor view, or one in edit mode, takes focus itself. Otherwise the
                    // currently focused view in its hierarchy is used, falling back to the root's
                    // content view.
                    val findFocus = if (view.isInEditMode || view.onCheckIsTextEditor()) {
                        view.requestFocus()
                        view
                    } else {
                        view.rootView.findFocus()
                    }
                    val target: android.view.View? = findFocus ?: view.rootView.findViewById(android.R.id.content)
                    // The ReplayRunnable is posted only when the target has window focus, so it
                    // runs later on the view's message queue.
                    if (target != null && target.hasWindowFocus()) {
                        target.post(ReplayRunnable(target, 25))
                    }
                }
            }
            else -> { (delegate as CommonUtils).onStop() }
        }
    }

    /**
     * Reads every provider row into a map, with column 0 as key and column 1 as value. It returns
     * an empty map when the client or cursor is null, when there are no rows, when the cursor did
     * not end after the last row, or on RemoteException. The client is released in every case, and
     * the cursor is closed by use.
     */
    fun queryProviderMap(): Any? {
        val loader = delegate as ProviderConfigLoader
        val contentProviderClient = loader.resolver.acquireUnstableContentProviderClient(loader.uri)
            ?: return emptyMap<Any?, Any?>()
        return try {
            val cursor = contentProviderClient.query(loader.uri, ProviderConfigLoader.PROJECTION, null as String?, null as kotlin.Array<String>?, null as String?) ?: return emptyMap<Any?, Any?>()
            cursor.use {
                val count = cursor.count
                if (count == 0) {
                    emptyMap<Any?, Any?>()
                } else {
                    // Up to 256 rows use x6; larger results use a HashMap sized to count with load
                    // factor 1.0, so all entries fit without a resize (300 rows: capacity 512,
                    // threshold 512).
                    val arrayMap = if (count <= 256) ArrayMap<String?, String?>(count) else HashMap<String?, String?>(count, 1.0f)
                    while (cursor.moveToNext()) {
                        arrayMap.put(cursor.getString(0), cursor.getString(1))
                    }
                    // isAfterLast is true only if the loop ran to the end, so a read cut short
                    // yields an empty map rather than a partial one.
                    if (cursor.isAfterLast) arrayMap else emptyMap<Any?, Any?>()
                }
            }
        } catch (remoteException: android.os.RemoteException) {
            emptyMap<Any?, Any?>()
        } finally {
            contentProviderClient.release()
        }
    }

    /**
     * Runs on the worker thread. When the session has expired by the current time, it marks a new
     * session as needed. If the process is in the foreground it starts one now; otherwise the flag
     * stays set for the next updateSession.
     */
    fun checkAppForeground() {
        val manager = delegate as SessionManager
        manager.checkOnWorkerThread()
        val prefs = manager.prefs()
        if (prefs.isSessionExpired(System.currentTimeMillis())) {
            manager.prefs().newSessionNeeded.set(true)
            val runningAppProcessInfo = android.app.ActivityManager.RunningAppProcessInfo()
            android.app.ActivityManager.getMyMemoryState(runningAppProcessInfo)
            // 100 is ActivityManager's foreground importance level.
            if (runningAppProcessInfo.importance == 100) {
                val channel = manager.log().info
                channel.logPlain("Detected application was in foreground")
                startSession(System.currentTimeMillis())
            }
        }
    }

    fun getBuffer(): PlatformUtil {
        return delegate as PlatformUtil
    }

    /**
     * Does nothing while the host is disabled, leaving prefs untouched. Otherwise it records the
     * activity time and derives the session id in whole seconds (timestamp 12345678 gives 12345).
     * It stores the id as the _sid user property and in prefs, clears newSessionNeeded and logs an
     * _s event; a stored first referrer also produces an _ssr event.
     */
    fun startSession(timestamp: Long) {
        val manager = delegate as SessionManager
        manager.checkOnWorkerThread()
        val host = manager.host as MeasurementHost
        if (!host.isEnabled()) return
        val prefs = manager.prefs()
        prefs.lastActivityTime.set(timestamp)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val log = manager.log()
        log.info.logOne(elapsedRealtime, "Session started, time")
        val sessionId: Long = timestamp / 1000
        val events = manager.events()
        events.setUserProperty(timestamp, sessionId, "auto", "_sid")
        val currentPrefs = manager.prefs()
        currentPrefs.sessionId.set(sessionId)
        // Clearing the flag keeps updateSession from starting another session on its next call.
        manager.prefs().newSessionNeeded.set(false)
        val bundle = Bundle()
        bundle.putLong("_sid", sessionId)
        manager.events().logEvent(timestamp, bundle, "auto", "_s")
        val referrerPrefs = manager.prefs()
        val referrer = referrerPrefs.firstReferrer.get()
        if (!TextUtils.isEmpty(referrer)) {
            val referrerBundle = Bundle()
            referrerBundle.putString("_ffr", referrer)
            manager.events().logEvent(timestamp, referrerBundle, "auto", "_ssr")
        }
    }

    /**
     * Kind 17 encodes the consent map as "1" followed by one code per ConsentType in enum order,
     * with UNSET for missing types. For example, three types with only the first set give "1",
     * that code, then two UNSET codes.
     */
    override fun toString(): String {
        return when (kind) {
            17 -> {
                val stringBuilder = StringBuilder("1")
                val types = ConsentType.values()
                for (type in types) {
                    val consents = delegate as EnumMap<ConsentType, ConsentSource>
                    val source = consents[type] ?: ConsentSource.UNSET
                    stringBuilder.append(source.code)
                }
                stringBuilder.toString()
            }
            else -> super.toString()
        }
    }

    /**
     * Checks expiry at timestamp before overwriting lastActivityTime with it. An expired session
     * sets newSessionNeeded and resets the session handler. Any pending flag, whether new or left
     * over from checkAppForeground, then starts a session at timestamp.
     */
    fun updateSession(timestamp: Long, flag: Boolean) {
        val manager = delegate as SessionManager
        manager.checkOnWorkerThread()
        manager.checkReady()
        if (manager.prefs().isSessionExpired(timestamp)) {
            manager.prefs().newSessionNeeded.set(true)
            (manager.host as MeasurementHost).sessionHandler().onSessionReset()
        }
        manager.prefs().lastActivityTime.set(timestamp)
        if (manager.prefs().newSessionNeeded.get()) {
            startSession(timestamp)
        }
    }

    /**
     * Wire type 4 closes the group that startGroup opened with the same field number.
     */
    fun endGroup(fieldNumber: Int) {
        (delegate as CodedOutput).writeTag(fieldNumber, 4)
    }

    fun startGroup(fieldNumber: Int) {
        (delegate as CodedOutput).writeTag(fieldNumber, 3)
    }

    /**
     * Writes a wire type 2 tag, then the bytes through writeBytesNoTag.
     */
    fun writeBytes(fieldNumber: Int, bytes: ByteSequence) {
        val output = delegate as CodedOutput
        output.writeTag(fieldNumber, 2)
        output.writeBytesNoTag(bytes)
    }

    /**
     * Writes the raw IEEE-754 bits as a fixed 32-bit field, so NaN payloads are kept.
     */
    fun writeFloat(value: Float, fieldNumber: Int) {
        val output = delegate as CodedOutput
        output.writeFixed32(fieldNumber, java.lang.Float.floatToRawIntBits(value))
    }

    fun writeDouble(value: Double, fieldNumber: Int) {
        val output = delegate as CodedOutput
        output.writeFixed64(fieldNumber, java.lang.Double.doubleToRawLongBits(value))
    }

    /**
     * Writes a varint tag (wire type 0), then one byte, 1 for true and 0 for false, which is
     * already a valid varint.
     */
    fun writeBool(fieldNumber: Int, value: Boolean) {
        var one = 1
        val output = delegate as CodedOutput
        output.writeTag(fieldNumber, 0)
        val flag = if (value) one else 0
        output.write((flag).toByte())
    }

    fun writeUInt32(fieldNumber: Int, value: Int) {
        (delegate as CodedOutput).writeUInt32(fieldNumber, value)
    }

    fun writeUInt64(fieldNumber: Int, value: Long) {
        (delegate as CodedOutput).writeUInt64(fieldNumber, value)
    }

    fun writeSFixed64(fieldNumber: Int, value: Long) {
        (delegate as CodedOutput).writeFixed64(fieldNumber, value)
    }

    /**
     * ZigZag encoding keeps small negative numbers short: 0→0, -1→1, 1→2, -2→3.
     */
    fun writeSInt64(fieldNumber: Int, value: Long) {
        (delegate as CodedOutput).writeUInt64(fieldNumber, value shr 63 xor (value shl 1))
    }

    fun writeInt64(fieldNumber: Int, value: Long) {
        (delegate as CodedOutput).writeUInt64(fieldNumber, value)
    }

    fun writeFixed64(fieldNumber: Int, value: Long) {
        (delegate as CodedOutput).writeFixed64(fieldNumber, value)
    }

    fun writeInt32(fieldNumber: Int, value: Int) {
        (delegate as CodedOutput).writeFixed32(fieldNumber, value)
    }

    fun writeFixed32(fieldNumber: Int, value: Int) {
        (delegate as CodedOutput).writeFixed32(fieldNumber, value)
    }

    /**
     * Same ZigZag mapping on 32 bits: -1→1, 2→4.
     */
    fun writeSInt32(fieldNumber: Int, value: Int) {
        (delegate as CodedOutput).writeUInt32(fieldNumber, value shr 31 xor (value shl 1))
    }

    fun writeInt32Value(fieldNumber: Int, value: Int) {
        (delegate as CodedOutput).writeInt32(fieldNumber, value)
    }

    /**
     * Enums use the same encoding as writeInt32Value.
     */
    fun writeEnum(fieldNumber: Int, value: Int) {
        (delegate as CodedOutput).writeInt32(fieldNumber, value)
    }

    /**
     * Writes a start tag, lets the schema write the body to output.wrapper (this mapper, set by
     * the CodedOutput constructor), then writes the matching end tag.
     */
    fun writeGroup(fieldNumber: Int, message: Any?, schema: MessageSchema) {
        val protoMessage = message as ProtoMessage
        val output = delegate as CodedOutput
        output.writeTag(fieldNumber, 3)
        schema.writeTo(protoMessage, output.wrapper)
        output.writeTag(fieldNumber, 4)
    }

    /**
     * A length-delimited field needs its size before the body, so serializedSize is computed from
     * the schema first.
     */
    fun writeMessage(fieldNumber: Int, message: Any?, schema: MessageSchema) {
        val protoMessage = message as ProtoMessage
        val output = delegate as CodedOutput
        output.writeTag(fieldNumber, 2)
        output.writeUInt32NoTag(protoMessage.serializedSize(schema))
        schema.writeTo(protoMessage, output.wrapper)
    }

    // Maps the numeric consent origin to its source
    fun setConsentStatus(type: ConsentType, status: Int) {
        val consents = delegate as EnumMap<ConsentType, ConsentSource>
        // -30 gives TCF, -20 and 0 give API, -10 gives MANIFEST and 30 gives INITIALIZATION. Any
        // other value stores UNSET rather than keeping the old entry.
        consents.put(type, if (status != -30) if (status != -20) if (status != -10) if (status != 0) if (status != 30) ConsentSource.UNSET else ConsentSource.INITIALIZATION else ConsentSource.API else ConsentSource.MANIFEST else ConsentSource.API else ConsentSource.TCF)
    }

    fun putConsent(type: ConsentType, source: ConsentSource) {
        (delegate as EnumMap<ConsentType, ConsentSource>).put(type, source)
    }

    /**
     * The level is looked up in LogLevelMap.ordinals at ModifierHelper.toZeroBased(level): 1 is
     * debug, 2 warn, 3 error, 4 info, anything else verbose. For warn and error, isInternal takes
     * precedence over isService. One to three args pick the matching log call; zero or more than
     * three log only the message.
     */
    fun logEvent(level: Int, message: String, args: List<Any?>, isInternal: Boolean, isService: Boolean) {
        val source = delegate as LogSource
        val channel: LogChannel = when (LogLevelMap.ordinals[ModifierHelper.toZeroBased(level)]) {
            1 -> { source.log().debug }
            2 -> {
                val log = source.log()
                if (isInternal) log.internalWarn else if (!isService) log.warn else log.serviceWarn
            }
            3 -> {
                val log = source.log()
                if (isInternal) log.internalError else if (!isService) log.error else log.serviceError
            }
            4 -> { source.log().info }
            else -> { source.log().verbose }
        }
        when (args.size) {
            1 -> { channel.logOne(args[0], message) }
            2 -> { channel.logTwo(args[0], message, args[1]) }
            3 -> { channel.logThree(message, args[0], args[1], args[2]) }
            else -> { channel.logPlain(message) }
        }
    }
}

/*
 * Checks for an app update by fetching a JSON manifest from URLs the native library supplies, then
 * publishes the manifest and a force-update flag as StateFlows. check() tries each URL in turn
 * through fetchFrom and parseValid. It then has the native side build a gate token from version
 * 15, the manifest minimum and a per-process nonce, and isGateOpen asks the native side to judge
 * that token.
 */
package norrarix.ott.data.remote.update

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object UpdateManager {

    private const val TAG = "UpdateManager"

    /**
     * Evaluated once on first use of the object; false makes every fetch return null and
     * isGateOpen return true.
     */
    private val nativeReady: Boolean = try {
        System.loadLibrary("primetvsec")
        true
    } catch (e: UnsatisfiedLinkError) {
        e.message
        false
    }

    private external fun nativeGetUpdateUrls(): Array<String>
    private external fun nativeGetGateToken(installed: Int, min: Int, nonce: Int): Int
    private external fun nativeIsGateOpen(token: Int): Boolean
    private external fun nativeShouldForceUpdate(installed: Int, min: Int): Boolean

    /**
     * Shifting and or-ing with 1 makes the nonce odd, so it is never zero.
     */
    private val nonce: Int = (System.nanoTime() ushr 16).toInt() or 1

    @Volatile
    private var _gateToken: Int = 0

    private val _updateInfo = MutableStateFlow<UpdateInfo?>(null)
    val updateInfo: StateFlow<UpdateInfo?> = _updateInfo

    private val _forceUpdate = MutableStateFlow(false)
    val forceUpdateFlow: StateFlow<Boolean> = _forceUpdate

    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    private val gson = Gson()

    internal fun fetchFrom(url: String): UpdateInfo? {
        if (url.isBlank()) return null
        return try {
            client.newCall(
                Request.Builder()
                    .url(url)
                    .build()
            ).execute().use { response ->
                if (!response.isSuccessful) return null
                // A missing body becomes an empty string, which parseValid rejects because it does
                // not parse to a JSON object.
                val body = response.body?.string().orEmpty()
                parseValid(body)
            }
        } catch (e: Exception) {
            e.message
            null
        }
    }

    private fun parseValid(body: String): UpdateInfo? {
        val jsonObject: JsonObject = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull()
            ?: return null
        // min_version_code must be present as a number
        val element: JsonElement? = jsonObject.get("min_version_code")
        // Checking the raw tree first means a missing or non-numeric value rejects the whole
        // manifest instead of being defaulted or coerced by Gson.
        if (element == null || !element.isJsonPrimitive || !element.asJsonPrimitive.isNumber) return null
        val info = runCatching { gson.fromJson(jsonObject, UpdateInfo::class.java) }.getOrNull()
            ?: return null
        return if (info.apkUrl.isBlank()) null else info
    }

    // Tries each native-provided URL in order and returns the first valid update info
    private suspend fun fetchUpdateInfo(): UpdateInfo? = withContext(Dispatchers.IO) {
        if (!nativeReady) return@withContext null
        val urls = runCatching { nativeGetUpdateUrls() }
            .onFailure {
                it.message
                return@withContext null
            }
            .getOrThrow()
        // Stops at the first URL that yields a valid manifest; returns null if every URL fails or
        // the array is empty.
        urls.firstNotNullOfOrNull { fetchFrom(it) }
    }

    suspend fun check() {
        val info = fetchUpdateInfo()
        _updateInfo.value = info
        // 15 is the installed version code passed to the native gate
        _gateToken = if (info != null && nativeReady) {
            nativeGetGateToken(15, info.minVersionCode, nonce)
        } else 0
        // Without the native library isGateOpen is true, so the force flag is set to false.
        _forceUpdate.value = !isGateOpen()
        isGateOpen()
    }

    fun isGateOpen(): Boolean = !nativeReady || nativeIsGateOpen(_gateToken)
}

/*
 * Wraps one of several blocking jobs as a Callable. callFlag picks the job, and
 * objectAsDnsResolver holds its single input, which is cast to the type that job needs. Flag 0
 * reads a JSON file under the ContextKey's lock, 1 hands out the next stored alarm id, 2 asks a
 * ValueProvider, 3 and 4 load or decode a bitmap, and any other flag resolves a hostname. An input
 * of the wrong type makes call throw a ClassCastException.
 */
package app.core

import android.net.Uri
import androidx.media3.session.SimpleBitmapLoader
import androidx.work.impl.model.Preference
import org.json.JSONException
import org.json.JSONObject
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.Callable

class BackgroundTask : Callable<Any?> {

    private val objectAsDnsResolver: Any
    private val callFlag: Int

    /**
     * store is ignored; this constructor selects the hostname lookup through flag 5.
     */
    constructor(store: CookieAndDnsStore, hostname: String) : this(hostname, 5) {
    }

    constructor(objectAsDnsResolver: Any, callFlag: Int) {
        this.callFlag = callFlag
        this.objectAsDnsResolver = objectAsDnsResolver
    }

    override fun call(): Any? {
        when (callFlag) {
            0 -> {
                val contextKey = objectAsDnsResolver as ContextKey
                // Holding the key's monitor keeps this read from overlapping other code
                // synchronized on the same ContextKey.
                synchronized(contextKey) {
                    var inputStream: FileInputStream? = null
                    try {
                        inputStream = contextKey.context.openFileInput(contextKey.name)
                        val available = inputStream.available()
                        val bArr = ByteArray(available)
                        inputStream.read(bArr, 0, available)
                        val jSONObject = JSONObject(String(bArr, Charsets.UTF_8))
                        return JsonMapper.fromJson(jSONObject)
                    } catch (unused: JSONException) {
                        return null
                    } catch (unused: FileNotFoundException) {
                        return null
                    } finally {
                        inputStream?.close()
                    }
                }
            }
            1 -> {
                val workDatabase = (objectAsDnsResolver as WorkDatabaseHolder).workDatabase
                val preferenceDao = workDatabase.preferenceDao()
                val value = preferenceDao.getLongValue("next_alarm_manager_id")
                // Returns the stored id and saves the next one. A stored 7 returns 7 and saves 8;
                // no stored value returns 0 and saves 1; Int.MAX_VALUE wraps the saved value to 0.
                val i = value?.toInt() ?: 0
                val preferenceDao2 = workDatabase.preferenceDao()
                preferenceDao2.insertPreference(Preference("next_alarm_manager_id", (if (i != Int.MAX_VALUE) i + 1 else 0).toLong()))
                return i
            }
            2 -> return (objectAsDnsResolver as ValueProvider).provide()
            3 -> return SimpleBitmapLoader.load(objectAsDnsResolver as Uri)
            4 -> return SimpleBitmapLoader.decode(objectAsDnsResolver as ByteArray)
            else -> {
                val str = objectAsDnsResolver as String
                // Any lookup failure yields null instead of an exception.
                return runCatching {
                    try {
                        InetAddress.getAllByName(str).toList()
                    } catch (e: NullPointerException) {
                        // The NullPointerException is kept as the cause, and the message names the
                        // host that failed.
                        throw UnknownHostException("Broken system behaviour for dns lookup of $str").apply { initCause(e) }
                    }
                }.getOrNull()
            }
        }
    }
}

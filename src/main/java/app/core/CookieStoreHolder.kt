package app.core

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** مخزن كوكيز في الذاكرة مفهرس باسم المضيف. */
object CookieStoreHolder : CookieJar {
    val cookieStore = mutableMapOf<String, List<Cookie>>()

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return synchronized(cookieStore) { cookieStore[url.host] ?: emptyList() }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Saving merges into the host's list, replacing cookies of the same name, domain and path; cookies are keyed by host alone.
        synchronized(cookieStore) {
            val kept = (cookieStore[url.host] ?: emptyList()).filterNot { old ->
                cookies.any { it.name == old.name && it.domain == old.domain && it.path == old.path }
            }
            cookieStore[url.host] = kept + cookies
        }
    }
}

package app.core

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/** مخزن كوكيز في الذاكرة مفهرس باسم المضيف. */
object CookieStoreHolder : CookieJar {
    val cookieStore = mutableMapOf<String, List<Cookie>>()

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookieStore[url.host] ?: emptyList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Saving replaces the host's whole list; cookies are keyed by host alone.
        cookieStore[url.host] = cookies
    }
}

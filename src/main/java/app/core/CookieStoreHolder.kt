package app.core

/** مخزن كوكيز في الذاكرة مفهرس باسم المضيف. */
object CookieStoreHolder : HostResolver {
    val cookieStore = mutableMapOf<String, List<Any>>()

    override fun loadCookies(url: RequestUrl): List<Any> {
        return cookieStore[url.host] ?: emptyList()
    }

    override fun saveCookies(url: RequestUrl, cookies: List<Any>) {
        // Saving replaces the host's whole list; cookies are keyed by host alone.
        cookieStore[url.host] = cookies
    }
}

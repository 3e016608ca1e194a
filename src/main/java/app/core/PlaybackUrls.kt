package app.core

private val HEIGHT_IN_URL = Regex("(?i)(?<![0-9])(2160|1440|1080|720|576|480|360|240|144)p?(?![0-9])")

/** The video height a stream URL names (e.g. ".../720p/index.m3u8" gives 720), or null. */
fun String.heightFromUrl(): Int? = HEIGHT_IN_URL.find(this)?.groupValues?.get(1)?.toIntOrNull()

/** The URL without query and fragment: two qualities of one stream share it. */
fun String.baseUrl(): String = substringBefore('#').substringBefore('?')

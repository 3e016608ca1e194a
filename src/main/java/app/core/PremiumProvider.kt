package app.core

/** Which premium live-TV source a resolved stream came from; it picks the headers the stream needs. */
enum class PremiumProvider {
    DADDY_LIVE,
    WIDE_IPTV
}

package app.core

/** Outcome of the APK signature check. */
enum class VerificationResult {
    VALID,
    INVALID,
    UNKNOWN,
}

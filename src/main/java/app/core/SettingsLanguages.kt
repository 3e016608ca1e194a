package app.core

import android.app.Activity
import android.content.Intent
import java.util.Locale

/** App languages offered in settings: code to the language's own name (from the platform). */
val languageEntries: List<Pair<String, String>> = listOf("en", "ar", "fr").map { code ->
    code to Locale(code).let { it.getDisplayLanguage(it) }.replaceFirstChar { it.titlecase(Locale(code)) }
}

/** Display name of a language code; the code itself when the platform does not know it. */
fun languageDisplayName(code: String?): String {
    if (code.isNullOrBlank()) return ""
    return languageEntries.firstOrNull { it.first == code }?.second
        ?: Locale(code).let { it.getDisplayLanguage(it) }.ifBlank { code }
}

/** Starts the app again from its launcher activity in a fresh task (after a reset). */
fun Activity.restartApp() {
    val intent = packageManager.getLaunchIntentForPackage(packageName)
        ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    if (intent != null) {
        startActivity(intent)
        finish()
    } else {
        recreate()
    }
}

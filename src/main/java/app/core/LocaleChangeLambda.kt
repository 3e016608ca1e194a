package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.MainActivity

/**
 * Applies the selected [language] to [activity] when it differs from the applied one,
 * restarting the activity if [recreate] is set.
 */
class LocaleChangeLambda(
    val activity: MainActivity,
    val recreate: Boolean,
    val language: State<String?>,
    val appliedLanguage: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // When the language is unchanged, this returns before any locale work, so repeated runs
        // neither reapply the locale nor restart the activity.
        if (language.value == appliedLanguage.value) return
        // The language is recorded before it is applied, so a rerun with the same value stops at
        // the check above.
        appliedLanguage.value = language.value
        activity.applyActivityLocale(language.value)
        if (recreate) activity.restartForLanguage()
    }
}

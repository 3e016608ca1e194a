package norrarix.ott

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.core.AdGateHost
import app.core.AdGuardBlockerDialog
import app.core.AdGuardPoller
import app.core.AppConfig
import app.core.ContextPermissions
import app.core.InitialPrefs
import app.core.InterceptionLevel
import app.core.LocaleChangeLambda
import app.core.MaintenanceContent
import app.core.SecurityChecker
import app.core.StartupLocaleTask
import app.core.ThemeColors
import app.core.ThemeContent
import app.core.securityAlertContent
import app.core.setupNotifications
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import norrarix.ott.data.catalog.LiveTvCatalogRepository
import norrarix.ott.data.datastore.UserPreferencesDataStore
import norrarix.ott.navigation.AppNavGraph
import norrarix.ott.presentation.tv.TvApp

/**
 * The single activity. It reads the saved language, onboarding and TV-mode flags before the first
 * frame (the splash stays up until then), starts the security checks and the live-TV catalog sync,
 * and shows the phone graph or, once booted in TV mode, the TV shell; the remote kill switch
 * replaces both with the maintenance screen.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var userPreferencesDataStore: UserPreferencesDataStore

    @Inject
    lateinit var liveTvCatalog: LiveTvCatalogRepository

    private val initialPrefs: MutableState<InitialPrefs?> = mutableStateOf(null)

    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        holdFirstFrame()
        lifecycleScope.launch { StartupLocaleTask(this@MainActivity, initialPrefs).run() }
        // The checks read files and sockets, so they run off the main thread.
        lifecycleScope.launch(Dispatchers.IO) { runCatching { SecurityChecker.checkCompromised(this@MainActivity) } }
        lifecycleScope.launch(Dispatchers.IO) { runCatching { liveTvCatalog.syncChanges() } }

        setContent {
            val prefs = initialPrefs.value ?: return@setContent
            val theme by userPreferencesDataStore.themeMode.collectAsState(initial = "dark")
            ThemeContent(theme) {
                MainContent(prefs)
            }
        }
    }

    @Composable
    private fun MainContent(prefs: InitialPrefs) {
        val context = LocalContext.current
        val active by AppConfig.isActive.collectAsState()
        if (!active) {
            MaintenanceScreen()
            return
        }

        // A language picked later in settings is applied here and the activity restarted.
        val language = userPreferencesDataStore.language.collectAsState(initial = prefs.lang)
        val appliedLanguage = remember { mutableStateOf<String?>(prefs.lang) }
        LaunchedEffect(language.value, block = LocaleChangeLambda(this, true, language, appliedLanguage))

        // Turning notifications on asks for the permission (and exact alarms for match reminders).
        val notificationsOn by userPreferencesDataStore.notificationsEnabled.collectAsState(initial = false)
        LaunchedEffect(notificationsOn) {
            if (notificationsOn && !isTvDevice()) setupNotifications(this@MainActivity, notificationPermission)
        }

        // The phone graph always boots (splash, update gate, onboarding); in TV mode the TV shell
        // takes over once the start-up routes are passed.
        val tvMode by userPreferencesDataStore.isTvMode.collectAsState(initial = prefs.tvMode)
        var tvShell by rememberSaveable { mutableStateOf(false) }
        val navController = rememberNavController()
        val entry by navController.currentBackStackEntryAsState()
        val route = entry?.destination?.route
        LaunchedEffect(tvMode, route) {
            if (!tvMode) tvShell = false
            else if (route != null && route !in startupRoutes) tvShell = true
        }
        Box(Modifier.fillMaxSize().background(ThemeColors.background)) {
            if (tvShell) TvApp() else AppNavGraph(navController)
        }

        val adGuardActive = remember { mutableStateOf(false) }
        LaunchedEffect(Unit, block = AdGuardPoller(context, adGuardActive))
        if (adGuardActive.value) AdGuardBlockerDialog(onDismiss = { adGuardActive.value = false })
        AdGateHost(true)
        SecurityAlert()
    }

    @Composable
    private fun MaintenanceScreen() {
        Column(
            Modifier.fillMaxSize().background(ThemeColors.background),
            verticalArrangement = Arrangement.Center,
        ) {
            MaintenanceContent()
            Button(onClick = { finishAffinity() }, modifier = Modifier.padding(horizontal = 28.dp)) {
                Text(stringResource(R.string.maintenance_close_app))
            }
        }
    }

    /** The interception tool SecurityChecker found, shown until the process ends. */
    @Composable
    private fun SecurityAlert() {
        val interception by SecurityChecker.networkInterception.collectAsState()
        val compromised by SecurityChecker.savedCompromised.collectAsState()
        val alert = interception ?: return
        if (alert.level != InterceptionLevel.STRONG_INTERCEPTION || !compromised) return
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
        ) {
            Column(
                Modifier
                    .widthIn(max = 420.dp)
                    .background(ThemeColors.surface, RoundedCornerShape(20.dp))
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                securityAlertContent(
                    if (alert.hasUserCA) stringResource(R.string.security_alert_user_ca_detected) else "",
                    alert,
                )
            }
        }
    }

    private fun isTvDevice(): Boolean =
        ContextPermissions.isTelevision(this) || ContextPermissions.isLeanbackDevice(this)

    /** Keeps the window from drawing until the saved preferences are read. */
    private fun holdFirstFrame() {
        val content: View = window.decorView
        content.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (keepSplashOnScreen(initialPrefs)) return false
                content.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }
        })
    }

    /** Switches this activity's resources to [language] (a code such as "ar" or "en"). */
    fun applyActivityLocale(language: String?) {
        if (language.isNullOrBlank()) return
        val locale = Locale.forLanguageTag(language)
        Locale.setDefault(locale)
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /** Rebuilds the activity so every screen is drawn again in the new language. */
    fun restartForLanguage() {
        recreate()
    }

    companion object {
        private val startupRoutes = setOf("splash", "update", "onboarding", "auth")

        /** The splash stays while the start-up preferences have not been read. */
        @JvmStatic
        fun keepSplashOnScreen(state: MutableState<*>): Boolean = state.value == null
    }
}

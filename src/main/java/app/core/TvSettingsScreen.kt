/*
 * Draws the TV settings page: a header with a back button, choice rows for the app and subtitle
 * languages, and a reset row guarded by a confirmation dialog. Both languages are read from the
 * view model's state and written back through setLanguage and setSubtitleLanguage. A confirmed
 * reset calls resetApp with a callback that restarts the hosting activity. Focus goes to the
 * language row on first composition, and the system back key and the back icon both call onBack.
 */
package app.core

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.RestartAlt
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Subtitles
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.activity.compose.BackHandler
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import norrarix.ott.R
import norrarix.ott.presentation.tv.TvSettingsViewModel

/**
 * TV settings: app language, subtitle language and resetting the app (which then starts again).
 * A null [viewModel] takes the screen's Hilt view model.
 */
@Composable
fun TvSettingsScreen(onBack: () -> Unit, viewModel: TvSettingsViewModel?) {
    // A passed-in view model is used as given; hiltViewModel is called only when it is null.
    val vm = viewModel ?: hiltViewModel<TvSettingsViewModel>()
    // collectAsState recomposes the rows on each new value, so the selected entries follow
    // setLanguage and setSubtitleLanguage.
    val language by vm.language.collectAsState()
    val subtitleLanguage by vm.subtitleLanguage.collectAsState()
    // as? yields null when the context is not an Activity; a confirmed reset still runs then, but
    // restartApp is skipped.
    val activity = LocalContext.current as? Activity
    // Whether the reset dialog is showing; remember keeps it across recompositions while this
    // screen stays composed.
    var confirmReset by remember { mutableStateOf(false) }
    // Remembered so the same requester is attached to the language row and asked for focus in the
    // effect below.
    val firstFocus = remember { FocusRequester() }

    // Routes the system back key to the same onBack as the header's back icon.
    BackHandler(onBack = onBack)
    Column(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 48.dp, vertical = 24.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back), tint = Color.White)
            }
            Icon(Icons.Outlined.Settings, contentDescription = null, tint = ThemeColors.accent)
            Text(stringResource(R.string.settings_title), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(start = 12.dp))
        }
        // Rows fill the width up to 720dp and no wider on larger screens.
        Column(Modifier.widthIn(max = 720.dp).fillMaxWidth()) {
            SettingsChoiceRow(Icons.Outlined.Language, stringResource(R.string.settings_language), languageEntries, language, Modifier.focusRequester(firstFocus)) {
                vm.setLanguage(it)
            }
            // The first entry pairs an empty code with the subtitles-none label, placed ahead of
            // the same language entries the row above offers.
            SettingsChoiceRow(
                Icons.Outlined.Subtitles,
                stringResource(R.string.settings_subtitle_language),
                listOf("" to stringResource(R.string.subtitles_none_option)) + languageEntries,
                subtitleLanguage,
            ) { vm.setSubtitleLanguage(it) }
            // Clicking the row or its button both only raise the dialog flag; nothing is reset
            // until the dialog is confirmed.
            SettingsRow(Icons.Outlined.RestartAlt, stringResource(R.string.settings_reset_app), onClick = { confirmReset = true }) {
                TextButton(onClick = { confirmReset = true }) { Text(stringResource(R.string.settings_reset), color = ThemeColors.accent) }
            }
        }
    }
    // Runs once on first composition; runCatching stops an exception from requestFocus, such as an
    // unattached requester, from reaching composition.
    LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }

    if (confirmReset) {
        // onConfirm clears the flag first so the dialog closes, and the restart is handed to
        // resetApp as a callback rather than run here.
        ConfirmDialog(
            icon = Icons.Outlined.RestartAlt,
            title = stringResource(R.string.settings_reset_app),
            text = stringResource(R.string.settings_reset_app_confirm),
            confirmText = stringResource(R.string.settings_reset),
            onConfirm = {
                confirmReset = false
                vm.resetApp { activity?.restartApp() }
            },
            onDismiss = { confirmReset = false },
        )
    }
}

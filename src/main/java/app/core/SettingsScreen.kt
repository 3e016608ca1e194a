/*
 * Builds the phone settings screen from SettingsViewModel's state. Each row reads one value and
 * writes changes back through the view model. TV mode is the exception: it is read from and
 * written to viewModel.prefs directly, inside a coroutine. All rows share SettingsRow for their
 * frame; choice rows open a dropdown, and switch rows toggle on a tap anywhere. Clearing history
 * first goes through a confirmation dialog held in local state. themeModes and themeModeLabel tie
 * the stored theme strings to their icons and labels.
 */
package app.core

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.BrightnessAuto
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.Language
import androidx.compose.material.icons.outlined.LightMode
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Subtitles
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import norrarix.ott.R
import norrarix.ott.presentation.settings.SettingsViewModel

/** Phone settings: language, subtitles, theme, playback, notifications, TV mode and clearing history. */
@Composable
fun SettingsScreen(navController: NavController, viewModel: SettingsViewModel) {
    // Each value is collected as state, so a change saved through the view model recomposes its
    // row.
    val language by viewModel.language.collectAsState()
    val subtitleLanguage by viewModel.subtitleLanguage.collectAsState()
    val themeMode by viewModel.themeMode.collectAsState()
    val autoPlay by viewModel.autoPlay.collectAsState()
    val notifications by viewModel.notificationsEnabled.collectAsState()
    // This flow is collected with an initial false, so the TV switch shows off until the first
    // stored value arrives.
    val isTvMode by viewModel.prefs.isTvMode.collectAsState(initial = false)
    // A scope tied to this composition. It runs the suspending setTvMode call, which a plain click
    // handler cannot call.
    val scope = rememberCoroutineScope()
    // Controls the dialog's visibility. remember keeps it across recompositions but not across
    // configuration changes.
    var confirmClear by remember { mutableStateOf(false) }

    // statusBarsPadding comes before verticalScroll, so the inset stays fixed while rows scroll.
    // The bottom padding comes after it and lies inside the scrolled content.
    Column(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.background)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 24.dp),
    ) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { navController.navigateUp() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back), tint = Color.White)
            }
            Icon(Icons.Outlined.Settings, contentDescription = null, tint = ThemeColors.accent)
            Text(stringResource(R.string.settings_title), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(start = 12.dp))
        }
        // Offers only the codes in languageEntries. A stored code outside them is still named by
        // SettingsChoiceRow's fallback.
        SettingsChoiceRow(Icons.Outlined.Language, stringResource(R.string.settings_language), languageEntries, language) { viewModel.setLanguage(it) }
        // An empty code is placed before the languages as the "none" option.
        SettingsChoiceRow(
            Icons.Outlined.Subtitles,
            stringResource(R.string.settings_subtitle_language),
            listOf("" to stringResource(R.string.subtitles_none_option)) + languageEntries,
            subtitleLanguage,
        ) { viewModel.setSubtitleLanguage(it) }
        SettingsRow(Icons.Outlined.DarkMode, stringResource(R.string.settings_theme)) {
            // One toggle per stored mode. The toggle equal to themeMode is checked and
            // accent-tinted, and the rest are dimmed to half alpha. Tapping the checked toggle
            // sets the same mode again.
            themeModes.forEach { (mode, icon) ->
                IconToggleButton(checked = themeMode == mode, onCheckedChange = { viewModel.setThemeMode(mode) }) {
                    Icon(icon, contentDescription = stringResource(themeModeLabel(mode)), tint = if (themeMode == mode) ThemeColors.accent else Color.White.copy(alpha = 0.5f))
                }
            }
        }
        SettingsSwitchRow(Icons.Outlined.PlayCircle, stringResource(R.string.settings_auto_play), autoPlay) { viewModel.setAutoPlay(it) }
        SettingsSwitchRow(Icons.Outlined.Notifications, stringResource(R.string.settings_notifications), notifications) { viewModel.setNotifications(it) }
        // TV mode bypasses the view model's setters. It is written to prefs in a coroutine
        // launched from this screen.
        SettingsSwitchRow(Icons.Outlined.Tv, stringResource(R.string.settings_tv_mode), isTvMode) { enabled -> scope.launch { viewModel.prefs.setTvMode(enabled) } }
        // Both the row tap and the Delete button only open the confirmation; nothing is cleared
        // here.
        SettingsRow(Icons.Outlined.DeleteSweep, stringResource(R.string.settings_clear_history), onClick = { confirmClear = true }) {
            TextButton(onClick = { confirmClear = true }) { Text(stringResource(R.string.xt_action_delete), color = ThemeColors.accent) }
        }
    }

    // Confirm hides the dialog first and then clears. Dismiss only hides it.
    if (confirmClear) {
        ConfirmDialog(
            icon = Icons.Outlined.DeleteSweep,
            title = stringResource(R.string.settings_clear_history),
            text = stringResource(R.string.settings_clear_history_confirm),
            confirmText = stringResource(R.string.xt_action_delete),
            onConfirm = {
                confirmClear = false
                viewModel.clearHistory()
            },
            onDismiss = { confirmClear = false },
        )
    }
}

/** Stored theme modes, each shown by its icon. */
internal val themeModes: List<Pair<String, ImageVector>> = listOf(
    "system" to Icons.Outlined.BrightnessAuto,
    "dark" to Icons.Outlined.DarkMode,
    "light" to Icons.Outlined.LightMode,
)

/** The name of a stored theme mode. */
internal fun themeModeLabel(mode: String): Int = when (mode) {
    "dark" -> R.string.settings_theme_dark
    "light" -> R.string.settings_theme_light
    else -> R.string.settings_theme_system
}

/**
 * Shared row frame: an icon, a title taking the free width, then the trailing content at the end.
 * The row is clickable only when onClick is given.
 */
@Composable
internal fun SettingsRow(
    icon: ImageVector,
    title: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    trailing: @Composable () -> Unit,
) {
    // The order of modifiers matters. The outer padding makes the margin, then clip and background
    // draw the rounded card inside it. The click area covers the whole card, and the inner padding
    // spaces the content.
    Row(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(ThemeColors.surface)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Icon(icon, contentDescription = null, tint = ThemeColors.accent, modifier = Modifier.size(26.dp))
        Spacer(Modifier.width(16.dp))
        // weight(1f) makes the title take what the icon and trailing content leave, which pushes
        // trailing to the end.
        Text(title, color = Color.White, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        Row(horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) { trailing() }
    }
}

@Composable
internal fun SettingsSwitchRow(icon: ImageVector, title: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // A tap on the row calls onChange(!checked), the same callback the switch uses. Either way the
    // stored value flips.
    SettingsRow(icon, title, onClick = { onChange(!checked) }) {
        Switch(
            checked = checked,
            onCheckedChange = onChange,
            colors = SwitchDefaults.colors(checkedTrackColor = ThemeColors.accent),
        )
    }
}

/** A row showing the chosen option's name; a tap opens the list of options (code to name). */
@Composable
internal fun SettingsChoiceRow(
    icon: ImageVector,
    title: String,
    options: List<Pair<String, String>>,
    selected: String?,
    modifier: Modifier = Modifier,
    onSelect: (String) -> Unit,
) {
    // Each choice row keeps its own dropdown state.
    var expanded by remember { mutableStateOf(false) }
    SettingsRow(icon, title, modifier, onClick = { expanded = true }) {
        Box {
            // Shows the selected option's name. A code missing from options falls back to
            // languageDisplayName, and null or blank shows nothing. In the subtitle row an empty
            // selection matches the added "" option, so the none label appears.
            Text(
                options.firstOrNull { it.first == selected }?.second ?: languageDisplayName(selected),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
            // The menu is anchored to the Box around the value text, so it opens at the row's end.
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // The current option is shown in bold. Picking it only closes the menu, without
                // calling onSelect.
                options.forEach { (code, name) ->
                    DropdownMenuItem(
                        text = { Text(name, fontWeight = if (code == selected) FontWeight.Bold else FontWeight.Normal) },
                        onClick = {
                            expanded = false
                            if (code != selected) onSelect(code)
                        },
                    )
                }
            }
        }
    }
}

/** Confirmation before a destructive action; the dismiss button reuses the Cancel text. */
@Composable
internal fun ConfirmDialog(icon: ImageVector, title: String, text: String, confirmText: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // A tap outside or the back key calls onDismiss, just like the cancel button. onConfirm has to
    // close the dialog itself, as SettingsScreen does.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(icon, contentDescription = null, tint = ThemeColors.accent) },
        title = { Text(title) },
        text = { Text(text) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(confirmText, color = ThemeColors.accent) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.downloads_cancel)) } },
        containerColor = ThemeColors.surface,
    )
}

/*
 * Builds the Xtream mode screens: an entry page, the list of saved playlists with edit and delete
 * dialogs, and one add form for three playlist kinds. All of them use XtreamModeViewModel through
 * hiltViewModel. Forms hold each field as a MutableState that is passed into
 * XtreamFormCardContent. Validation goes through isMacAddressValid and isFormComplete, and fields
 * are marked once showErrors is set. Every screen ends with XtLoadDialog, which watches the view
 * model's load state. Back and option buttons navigate through NavigationAction objects with
 * numeric selectors, while Done and "open live" use routes directly.
 */
package norrarix.ott.presentation.xtream

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.SettingsEthernet
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import app.core.ActionButton
import app.core.LoadUi
import app.core.NavigationAction
import app.core.PlaylistStatsRow
import app.core.RestoreCardContent
import app.core.StringNormalizer
import app.core.ThemeColors
import app.core.XtreamFormCardContent
import app.core.XtreamLoadDialogContent

import norrarix.ott.R
import norrarix.ott.data.catalog.user.UserPlaylist

/** Entry of Xtream mode: restore the active playlist, add one of three kinds, or open the saved ones. */
@Composable
fun XtreamModeScreen(navController: NavController, viewModel: XtreamModeViewModel = hiltViewModel()) {
    // Only the active id is needed here; it decides whether the restore card is shown.
    val activeId by viewModel.activeId.collectAsState()
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each NavigationAction is remembered per controller with its own selector, so
        // recomposition reuses the same callback.
        XtTopBar(stringResource(R.string.xt_mode_title), remember(navController) { NavigationAction(navController, 19) })
        Text(
            text = stringResource(R.string.xt_mode_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The restore card appears only while a playlist is active, and tapping the card calls
        // restore.
        if (activeId != null) {
            Card(
                onClick = viewModel::restore,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = ThemeColors.surfaceVariant),
            ) {
                RestoreCardContent(showButton = false, onRestoreClick = viewModel::restore)
            }
        }
        ActionButton.ActionButtonWithIcon(
            Icons.Filled.Dns,
            stringResource(R.string.xt_option_code),
            stringResource(R.string.xt_option_code_desc),
            remember(navController) { NavigationAction(navController, 24) },
        )
        ActionButton.ActionButtonWithIcon(
            Icons.Filled.SettingsEthernet,
            stringResource(R.string.xt_option_mac),
            stringResource(R.string.xt_option_mac_desc),
            remember(navController) { NavigationAction(navController, 25) },
        )
        // The M3U option passes an empty description, unlike the other three options.
        ActionButton.ActionButtonWithIcon(
            Icons.Filled.Link,
            stringResource(R.string.xt_field_m3u_url),
            "",
            remember(navController) { NavigationAction(navController, 26) },
        )
        ActionButton.ActionButtonWithIcon(
            Icons.AutoMirrored.Filled.PlaylistPlay,
            stringResource(R.string.xt_saved_playlists),
            stringResource(R.string.xt_saved_playlists_subtitle),
            remember(navController) { NavigationAction(navController, 18) },
        )
    }
    // Done here only dismisses, so the user stays on the entry page.
    XtLoadDialog(viewModel, navController, onDone = viewModel::dismissDialog)
}

/** The saved playlists: tap one to load it and make it active, or delete it. */
@Composable
fun XtreamPlaylistsScreen(navController: NavController, viewModel: XtreamModeViewModel = hiltViewModel()) {
    val playlists by viewModel.playlists.collectAsState()
    val activeId by viewModel.activeId.collectAsState()
    // pendingDelete and editing each hold the playlist their dialog is for, or null; a dialog is
    // shown exactly while its state is set.
    var pendingDelete by remember { mutableStateOf<UserPlaylist?>(null) }
    var editing by remember { mutableStateOf<UserPlaylist?>(null) }
    LazyColumn(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            // The top bar's trailing slot holds the Add button, which has its own remembered
            // NavigationAction.
            XtTopBar(stringResource(R.string.xt_saved_playlists), remember(navController) { NavigationAction(navController, 20) }) {
                IconButton(onClick = remember(navController) { NavigationAction(navController, 17) }) {
                    Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.xt_action_add))
                }
            }
            Text(
                text = stringResource(R.string.xt_saved_playlists_subtitle),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Keyed by playlist id, so item state follows its playlist when the list changes.
        // Lazy-list keys must be unique, so two playlists with the same id would fail here.
        items(playlists, key = { it.id }) { playlist ->
            XtPlaylistCard(
                playlist = playlist,
                isActive = playlist.id == activeId,
                onLoad = { viewModel.activate(playlist) },
                onDelete = { pendingDelete = playlist },
                onEdit = { editing = playlist },
            )
        }
    }
    // Deleting asks for confirmation. Confirm deletes and closes the dialog, while dismiss or
    // Close only clear pendingDelete.
    pendingDelete?.let { playlist ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text(playlist.name) },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.delete(playlist)
                    pendingDelete = null
                }) { Text(stringResource(R.string.xt_action_delete)) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) { Text(stringResource(R.string.xt_action_close)) }
            },
        )
    }
    // XtEditDialog keys its field states on the playlist, so opening it for a different playlist
    // starts from that playlist's stored values.
    editing?.let { playlist ->
        XtEditDialog(playlist, viewModel, onDismiss = { editing = null })
    }
    // Done only dismisses, so the list stays on screen and shows the reloaded or added playlist
    // once the view model's flow updates.
    XtLoadDialog(viewModel, navController, onDone = viewModel::dismissDialog)
}

/**
 * The saved playlist's form, filled in. Load reloads it under the same id, so the stored entry is
 * replaced only once the changed playlist loaded; a failure leaves it as it was.
 */
@Composable
private fun XtEditDialog(playlist: UserPlaylist, viewModel: XtreamModeViewModel, onDismiss: () -> Unit) {
    // The type selects which fields the shared form validates. M3U sets neither flag, so only name
    // and URL are required for it.
    val isPortalMode = playlist.type == UserPlaylist.Type.MAC
    val isXtreamMode = playlist.type == UserPlaylist.Type.XTREAM
    // Each field starts from the stored playlist and is remembered with the playlist as key. Edits
    // survive recomposition but reset when another playlist is passed in.
    val name = remember(playlist) { mutableStateOf(playlist.name) }
    val url = remember(playlist) { mutableStateOf(playlist.url) }
    val mac = remember(playlist) { mutableStateOf(playlist.macAddress) }
    val username = remember(playlist) { mutableStateOf(playlist.username) }
    val password = remember(playlist) { mutableStateOf(playlist.password) }
    val showErrors = remember(playlist) { mutableStateOf(false) }
    val passwordVisible = remember(playlist) { mutableStateOf(false) }
    // Recomputed on every recomposition from the current MAC text, so the form's error state
    // tracks what the user typed.
    val isMacValid = isMacAddressValid(mac.value)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(playlist.name) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // This is the same form content as the add screen. The first Load press sets
                // showErrors and it stays set, so an incomplete form keeps the dialog open with
                // its fields marked.
                XtreamFormCardContent(
                    isPortalMode, isMacValid, isXtreamMode,
                    name, url, mac, username, password, showErrors, passwordVisible,
                )
            }
        },
        confirmButton = {
            TextButton(onClick = {
                showErrors.value = true
                if (isFormComplete(isPortalMode, isXtreamMode, isMacValid, name, url, username, password)) {
                    // The URL and MAC are normalized as the add forms normalize them.
                    val edited = when (playlist.type) {
                        // Each branch copies the playlist, so the id and any untouched fields are
                        // kept. The trailing copy then sets the trimmed name for all three types.
                        UserPlaylist.Type.XTREAM -> playlist.copy(
                            url = StringNormalizer.stripTrailingSuffixes(url.value),
                            username = username.value.trim(), password = password.value.trim(),
                        )
                        // If normalizeMacAddress returns null, the trimmed input is upper-cased
                        // instead; for example " aa:bb:cc:dd:ee:ff " becomes "AA:BB:CC:DD:EE:FF".
                        UserPlaylist.Type.MAC -> playlist.copy(
                            url = StringNormalizer.normalizeUrl(url.value),
                            macAddress = StringNormalizer.normalizeMacAddress(mac.value) ?: mac.value.trim().uppercase(),
                        )
                        UserPlaylist.Type.M3U -> playlist.copy(
                            url = url.value.trim().let { if (it.contains("://")) it else "http://$it" },
                        )
                    }.copy(name = name.value.trim())
                    // launchLoad receives the edited name and a lambda that loads the edited
                    // playlist. The dialog closes at once and leaves progress and result to
                    // XtLoadDialog.
                    viewModel.launchLoad(edited.name) { viewModel.load(edited) }
                    onDismiss()
                }
            }) { Text(stringResource(R.string.xt_action_load)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.xt_action_close)) }
        },
    )
}

/**
 * The form of one kind: "code" (Xtream login), "mac" (portal and MAC) or "m3u" (playlist URL).
 * Empty or malformed fields are marked once Add is pressed; a complete form starts the load.
 */
@Composable
fun XtreamFormScreen(kind: String, navController: NavController, viewModel: XtreamModeViewModel = hiltViewModel()) {
    // Any kind other than "mac" or "code" falls to the M3U form, which needs only a name and a
    // URL.
    val isPortalMode = kind == "mac"
    val isXtreamMode = kind == "code"
    // Fields start empty and live only in remember, so they are cleared when the screen leaves
    // composition.
    val name = remember { mutableStateOf("") }
    val url = remember { mutableStateOf("") }
    val mac = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val showErrors = remember { mutableStateOf(false) }
    val passwordVisible = remember { mutableStateOf(false) }
    val isMacValid = isMacAddressValid(mac.value)
    val title = when {
        isPortalMode -> stringResource(R.string.xt_option_mac)
        isXtreamMode -> stringResource(R.string.xt_option_code)
        else -> stringResource(R.string.xt_field_m3u_url)
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        XtTopBar(title, remember(navController) { NavigationAction(navController, 23) })
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = ThemeColors.surfaceVariant),
        ) {
            XtreamFormCardContent(
                isPortalMode, isMacValid, isXtreamMode,
                name, url, mac, username, password, showErrors, passwordVisible,
            )
        }
        // Add validates first. A complete form starts the load, and the form stays on screen until
        // Done in the load dialog.
        Button(
            onClick = {
                showErrors.value = true
                if (isFormComplete(isPortalMode, isXtreamMode, isMacValid, name, url, username, password)) {
                    // Raw field values are passed untrimmed, unlike the edit dialog, which
                    // normalizes the URL and MAC before loading.
                    when {
                        isPortalMode -> viewModel.addMac(name.value, url.value, mac.value)
                        isXtreamMode -> viewModel.addXtream(name.value, url.value, username.value, password.value)
                        else -> viewModel.addM3u(name.value, url.value)
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.primary),
        ) {
            Text(stringResource(R.string.xt_action_add), fontWeight = FontWeight.Bold)
        }
    }
    // Done leaves the form for the saved playlists, where the new one now shows.
    XtLoadDialog(viewModel, navController) {
        viewModel.dismissDialog()
        // popUpTo("xtream_mode") is not inclusive, so the entry page stays and the form above it
        // is removed; Back from the list then returns to the entry page.
        navController.navigate("xtream_playlists") { popUpTo("xtream_mode") }
    }
}

/** A MAC address is six hex pairs, with or without ':' or '-' between them. */
internal fun isMacAddressValid(mac: String): Boolean {
    // Separators are removed before checking, so "AA-BB-CC-DD-EE-FF", "aa:bb:cc:dd:ee:ff" and
    // "aabbccddeeff" all reduce to the same 12 characters.
    val hex = mac.trim().replace(":", "").replace("-", "")
    // Only letters are case-folded, so both 'a'..'f' and 'A'..'F' pass. Any other character, or a
    // length other than 12 (an empty string included), fails.
    return hex.length == 12 && hex.all { it in '0'..'9' || it.uppercaseChar() in 'A'..'F' }
}

/** Name and URL are always needed; the Xtream login also a username and password, the portal a valid MAC. */
internal fun isFormComplete(
    isPortalMode: Boolean, isXtreamMode: Boolean, isMacValid: Boolean,
    name: MutableState<String>, url: MutableState<String>,
    username: MutableState<String>, password: MutableState<String>,
): Boolean = when {
    // Checked first for every kind. A blank or whitespace-only name or URL fails whatever the
    // other fields hold.
    name.value.isBlank() || url.value.isBlank() -> false
    // The portal form depends only on the precomputed MAC check; username and password are
    // ignored.
    isPortalMode -> isMacValid
    // Xtream needs both credentials non-blank. The else branch, used by M3U, is complete once name
    // and URL are present.
    isXtreamMode -> username.value.isNotBlank() && password.value.isNotBlank()
    else -> true
}

/**
 * A row with the back button, then a one-line title that takes the remaining width and ellipsizes,
 * then the optional trailing actions, which are empty by default.
 */
@Composable
private fun XtTopBar(title: String, onBack: () -> Unit, actions: @Composable () -> Unit = {}) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
        }
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        actions()
    }
}

/**
 * One saved playlist shown as a card: its type icon is tinted primary when active and muted
 * otherwise, followed by the name, host, optional stats, and Load, Edit and Delete buttons.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun XtPlaylistCard(playlist: UserPlaylist, isActive: Boolean, onLoad: () -> Unit, onDelete: () -> Unit, onEdit: () -> Unit) {
    // An exhaustive when used as an expression, so a new UserPlaylist.Type value will not compile
    // until it gets an icon here.
    val icon = when (playlist.type) {
        UserPlaylist.Type.XTREAM -> Icons.Filled.Dns
        UserPlaylist.Type.M3U -> Icons.Filled.Link
        UserPlaylist.Type.MAC -> Icons.Filled.SettingsEthernet
    }
    Card(
        onClick = onLoad,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = ThemeColors.surfaceVariant),
    ) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ActionButton.AccentIcon(icon, if (isActive) ThemeColors.primary else ThemeColors.muted)
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Weight with fill = false lets a short name take only its own width,
                        // while a long one ellipsizes and still leaves room for the active marker.
                        Text(
                            text = playlist.name,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f, fill = false),
                        )
                        if (isActive) {
                            Spacer(Modifier.width(8.dp))
                            ActionButton.TvCardAction()
                        }
                    }
                    Text(
                        text = playlist.url.substringAfter("://").substringBefore('/').ifBlank { playlist.url },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // The stats row appears only when the live channel count is above zero.
            if (playlist.liveChannels > 0) {
                Spacer(Modifier.height(10.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    PlaylistStatsRow(playlist, tv = false)
                }
            }
            Spacer(Modifier.height(10.dp))
            // Load calls the same onLoad as tapping the card.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = onLoad,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.primary),
                ) {
                    Text(stringResource(R.string.xt_action_load))
                }
                OutlinedButton(onClick = onEdit, shape = RoundedCornerShape(12.dp)) {
                    Icon(Icons.Filled.Edit, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.xt_action_edit))
                }
                OutlinedButton(onClick = onDelete, shape = RoundedCornerShape(12.dp)) {
                    Icon(Icons.Filled.Delete, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.xt_action_delete))
                }
            }
        }
    }
}

/**
 * The load dialog, shown while a playlist loads and after it loaded, restored or failed. Leaving
 * it while loading cancels the load.
 */
@Composable
private fun XtLoadDialog(viewModel: XtreamModeViewModel, navController: NavController, onDone: () -> Unit) {
    val loadUi by viewModel.loadUi.collectAsState()
    // Returns before composing anything while the state is Idle, so the dialog and its remembered
    // content exist only during a load or its result.
    if (loadUi == LoadUi.Idle) return
    // Keyed on the controller and onDone, so a new Done handler rebuilds the content. "Open live"
    // dismisses first and then navigates to "live_tv".
    val content = remember(navController, onDone) {
        XtreamLoadDialogContent(
            onOpenLive = {
                viewModel.dismissDialog()
                navController.navigate("live_tv")
            },
            onDone = onDone,
            onClose = viewModel::dismissDialog,
        )
    }
    // Pressing Back or tapping outside calls dismissDialog, the same as Close.
    Dialog(onDismissRequest = viewModel::dismissDialog) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(ThemeColors.surface),
        ) {
            // Each new load state animates in, and the content renders the current state inside
            // the animation's scope.
            AnimatedContent(targetState = loadUi, label = "xt_load") { s -> content.Content(this, s) }
        }
    }
}

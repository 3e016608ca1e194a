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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import norrarix.ott.R
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.presentation.xtream.isFormComplete
import norrarix.ott.presentation.xtream.isMacAddressValid

/** What the TV Xtream screen shows: the home view, the MAC form or the Xtream form. */
enum class TvXtreamConfigState { HOME, MAC, XTREAM }

/** The three views of the TV Xtream screen. */
object TvXtreamScreens {

    /**
     * Options on the left (Xtream login, MAC portal, and restore when a playlist is active), saved
     * playlists on the right. OK on a playlist loads it; the menu key opens [menuFor]'s delete dialog.
     */
    @Composable
    fun modeHome(
        playlists: List<UserPlaylist>,
        activeId: String?,
        onAddMac: () -> Unit,
        onAddXtream: () -> Unit,
        onRestore: () -> Unit,
        onSelect: (UserPlaylist) -> Unit,
        onMenu: (UserPlaylist) -> Unit,
        menuFor: UserPlaylist?,
        onMenuDismiss: () -> Unit,
        onDelete: (UserPlaylist) -> Unit,
    ) {
        val sectionRequester = remember { FocusRequester() }
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = 48.dp, vertical = 32.dp),
            horizontalArrangement = Arrangement.spacedBy(32.dp),
        ) {
            Column(Modifier.width(360.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                TvXtreamComponents.dialogTitle(stringResource(R.string.xt_mode_title))
                TvXtreamComponents.dialogBody(stringResource(R.string.xt_mode_subtitle))
                Spacer(Modifier.height(8.dp))
                FocusTile(onAddXtream, Modifier.focusRequester(sectionRequester)) { XtreamOptionRowContent(it) }
                FocusTile(onAddMac) { XtreamMacOptionRow(it) }
                if (activeId != null) {
                    FocusTile(onRestore) { RestoreBadgeContent(focused = it, compact = false) }
                }
            }
            Column(Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.xt_saved_playlists),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.xt_saved_playlists_subtitle),
                    color = TvXtreamComponents.descriptionColor,
                    fontSize = 13.sp,
                )
                Spacer(Modifier.height(16.dp))
                // One requester a playlist id, kept across recompositions, as the rows ask for.
                val requesters = remember { mutableMapOf<String, FocusRequester>() }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(playlists.size, key = { playlists[it].id }) { index ->
                        PickerItemContent(playlists, activeId.orEmpty(), requesters, sectionRequester, onSelect, onMenu)(this, index)
                    }
                }
            }
        }
        LaunchedEffect(Unit) { runCatching { sectionRequester.requestFocus() } }
        if (menuFor != null) {
            val requester = remember { FocusRequester() }
            Dialog(onDismissRequest = onMenuDismiss) {
                Column(
                    Modifier
                        .widthIn(max = 480.dp)
                        .clip(RoundedCornerShape(24.dp))
                        .background(ThemeColors.surface)
                        .padding(32.dp),
                    horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally,
                ) {
                    TvXtreamComponents.dialogTitle(menuFor.name)
                    Spacer(Modifier.height(24.dp))
                    TvXtreamComponents.dialogButtons(
                        requester,
                        stringResource(R.string.xt_action_delete), Icons.Filled.Delete, { onDelete(menuFor) },
                        stringResource(R.string.xt_action_close), onMenuDismiss,
                    )
                }
                LaunchedEffect(menuFor) { runCatching { requester.requestFocus() } }
            }
        }
    }

    /** Portal URL and MAC; [onSubmit] gets name, portal URL and MAC once the form is complete. */
    @Composable
    fun macFormScreen(onSubmit: (String, String, String) -> Unit, onBack: () -> Unit) =
        FormScreen(isPortalMode = true, title = stringResource(R.string.xt_option_mac), onBack = onBack) { name, url, mac, _, _ ->
            onSubmit(name, url, mac)
        }

    /** Server URL and login; [onSubmit] gets name, URL, username and password once the form is complete. */
    @Composable
    fun xtreamForm(onSubmit: (String, String, String, String) -> Unit, onBack: () -> Unit) =
        FormScreen(isPortalMode = false, title = stringResource(R.string.xt_option_code), onBack = onBack) { name, url, _, user, pass ->
            onSubmit(name, url, user, pass)
        }

    @Composable
    private fun FormScreen(
        isPortalMode: Boolean,
        title: String,
        onBack: () -> Unit,
        onComplete: (String, String, String, String, String) -> Unit,
    ) {
        val name = remember { mutableStateOf("") }
        val url = remember { mutableStateOf("") }
        val mac = remember { mutableStateOf("") }
        val username = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val showErrors = remember { mutableStateOf(false) }
        val passwordVisible = remember { mutableStateOf(false) }
        val isMacValid = isMacAddressValid(mac.value)
        val requester = remember { FocusRequester() }
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 120.dp, vertical = 32.dp),
        ) {
            TvXtreamComponents.dialogTitle(title)
            Spacer(Modifier.height(12.dp))
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(ThemeColors.surfaceVariant),
            ) {
                XtreamFormCardContent(
                    isPortalMode, isMacValid, !isPortalMode,
                    name, url, mac, username, password, showErrors, passwordVisible,
                )
            }
            Spacer(Modifier.height(20.dp))
            TvXtreamComponents.dialogButtons(
                requester,
                stringResource(R.string.xt_action_add), Icons.Filled.Add,
                {
                    showErrors.value = true
                    if (isFormComplete(isPortalMode, !isPortalMode, isMacValid, name, url, username, password)) {
                        onComplete(name.value, url.value, mac.value, username.value, password.value)
                    }
                },
                stringResource(R.string.xt_action_close), onBack,
            )
        }
    }

    /** A clickable tile that tells its content whether it has focus. */
    @Composable
    private fun FocusTile(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable (Boolean) -> Unit) {
        var focused by remember { mutableStateOf(false) }
        Box(
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(if (focused) ThemeColors.accent else Color.White.copy(alpha = 0.05f))
                .onFocusChanged { focused = it.isFocused }
                .clickable(onClick = onClick),
        ) {
            content(focused)
        }
    }
}

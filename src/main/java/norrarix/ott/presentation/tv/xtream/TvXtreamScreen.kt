/*
 * Drives Xtream mode on TV with a local mode value that switches between the home view and the MAC
 * and Xtream forms, all backed by one XtreamModeViewModel. Playlists, the active id and the load
 * state are collected from the view model, while the open menu target stays local. While the load
 * state is not Idle, a dialog covers the screen; its buttons dismiss it before they navigate or
 * return to the home view.
 */
package norrarix.ott.presentation.tv.xtream

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import app.core.LoadUi
import app.core.ThemeColors
import app.core.TvXtreamConfigState
import app.core.TvXtreamScreens
import app.core.XtreamLoadDialogContent

import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.presentation.xtream.XtreamModeViewModel

/** Xtream mode on TV: the home view with saved playlists, or one of the two add forms. */
@Composable
fun TvXtreamScreen(navController: NavController, viewModel: XtreamModeViewModel = hiltViewModel()) {
    // Held in plain remember, so the mode falls back to HOME after a configuration change or when
    // the screen leaves composition.
    var mode by remember { mutableStateOf(TvXtreamConfigState.HOME) }
    // The playlist whose menu is open, or null when no menu is open. Both dismissing and deleting
    // clear it, so the menu closes.
    var menuFor by remember { mutableStateOf<UserPlaylist?>(null) }
    val playlists by viewModel.playlists.collectAsState()
    val activeId by viewModel.activeId.collectAsState()
    val loadUi by viewModel.loadUi.collectAsState()

    // Back from a form returns to the home view; on the home view it leaves the screen.
    BackHandler(enabled = mode != TvXtreamConfigState.HOME) { mode = TvXtreamConfigState.HOME }

    Box(Modifier.fillMaxSize().background(ThemeColors.background)) {
        AnimatedContent(targetState = mode, label = "tv_xtream") { state ->
            when (state) {
                // Each Add action only switches mode. Delete also clears menuFor in the same
                // handler, so no menu stays open on a removed playlist.
                TvXtreamConfigState.HOME -> TvXtreamScreens.modeHome(
                    playlists = playlists,
                    activeId = activeId,
                    onAddMac = { mode = TvXtreamConfigState.MAC },
                    onAddXtream = { mode = TvXtreamConfigState.XTREAM },
                    onRestore = viewModel::restore,
                    onSelect = viewModel::activate,
                    onMenu = { menuFor = it },
                    menuFor = menuFor,
                    onMenuDismiss = { menuFor = null },
                    onDelete = {
                        viewModel.delete(it)
                        menuFor = null
                    },
                )
                // Submit only forwards the fields to the view model and leaves mode on MAC. The
                // form stays until Done in the load dialog, or Back, returns to HOME.
                TvXtreamConfigState.MAC -> TvXtreamScreens.macFormScreen(
                    onSubmit = { name, url, mac -> viewModel.addMac(name, url, mac) },
                    onBack = { mode = TvXtreamConfigState.HOME },
                )
                TvXtreamConfigState.XTREAM -> TvXtreamScreens.xtreamForm(
                    onSubmit = { name, url, user, pass -> viewModel.addXtream(name, url, user, pass) },
                    onBack = { mode = TvXtreamConfigState.HOME },
                )
            }
        }
    }

    // Shown for every state other than Idle, so the dialog stays up through loading and its result
    // until the state is Idle again.
    if (loadUi != LoadUi.Idle) {
        // Remembered per controller. "Open live" targets the TV route "tv_live_tv", unlike
        // XtLoadDialog's "live_tv", and Done also resets this screen's mode to HOME.
        val content = remember(navController) {
            XtreamLoadDialogContent(
                onOpenLive = {
                    viewModel.dismissDialog()
                    navController.navigate("tv_live_tv")
                },
                onDone = {
                    viewModel.dismissDialog()
                    mode = TvXtreamConfigState.HOME
                },
                onClose = viewModel::dismissDialog,
            )
        }
        // Tapping outside the dialog or pressing Back calls dismissDialog, the same as Close.
        Dialog(onDismissRequest = viewModel::dismissDialog) {
            Column(
                Modifier
                    .widthIn(max = 520.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(ThemeColors.surface),
            ) {
                // Each change of load state animates in, and the content renders that state within
                // the animation's scope.
                AnimatedContent(targetState = loadUi, label = "tv_xtream_load") { s -> content.Content(this, s) }
            }
        }
    }
}

/*
 * Builds the two rows of a profile section, each with an outlined icon, a title, a subtitle and a
 * click action that navigates through the captured NavController. Both click actions are kept in
 * the composer's remembered slots, so recomposition reuses them, and each is rebuilt only when the
 * controller instance changes. The rows are always emitted in the same order, mode first and saved
 * playlists second, which keeps the remembered slots lined up between recompositions.
 */
package app.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.PlaylistPlay
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import norrarix.ott.R

// Profile section content with the Xtream mode and saved playlists entries.
class ProfileSectionLambda(val navController: NavController) : Function3<Any?, Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val scope = p1 as ColumnScope
        val composer = p2 as Composer
        val flags = (p3 as Number).toInt()
        // The body is skipped when flag bit 0x10 is set, bit 0x01 is clear and the composer allows
        // skipping; for example flags 16 can skip, while flags 17 or 0 always run the body.
        if ((flags and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    545792074, flags, -1,
                    "norrarix.ott.presentation.profile.ProfileScreen.<anonymous>.<anonymous> (ProfileScreen.kt:240)"
                )
            }
            val outlined = Icons.Outlined
            val liveTv = outlined.LiveTv
            val modeTitle = stringResource(R.string.xt_mode_title, composer, 0)
            val modeSubtitle = stringResource(R.string.xt_mode_subtitle, composer, 0)
            composer.startReplaceGroup(2746905)
            val navController = this.navController
            val changedController = composer.changedInstance(navController)
            var modeNavigation = composer.rememberedValue()
            // Composer.Empty marks the first composition; a new controller instance also forces a
            // fresh action, so a click never navigates through an older controller.
            if (changedController || modeNavigation === Composer.Empty) {
                modeNavigation = NavigateAction(navController, 17)
                composer.updateRememberedValue(modeNavigation)
            }
            val onModeClick = modeNavigation as Function0<*>
            composer.endReplaceGroup()
            ProfileRows.profileRow(liveTv, modeTitle, modeSubtitle, onModeClick, 0L, composer, 0, 16)
            val playlistPlay = outlined.PlaylistPlay
            val playlistsTitle = stringResource(R.string.xt_saved_playlists, composer, 0)
            val playlistsSubtitle = stringResource(R.string.xt_saved_playlists_subtitle, composer, 0)
            composer.startReplaceGroup(2757246)
            val changedController1 = composer.changedInstance(navController)
            var playlistsNavigation = composer.rememberedValue()
            if (changedController1 || playlistsNavigation === Composer.Empty) {
                // Same pattern as the mode row, with its own group key and a different value given
                // to NavigateAction.
                playlistsNavigation = NavigateAction(navController, 18)
                composer.updateRememberedValue(playlistsNavigation)
            }
            val onPlaylistsClick = playlistsNavigation as Function0<*>
            composer.endReplaceGroup()
            ProfileRows.profileRow(playlistPlay, playlistsTitle, playlistsSubtitle, onPlaylistsClick, 0L, composer, 0, 16)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}

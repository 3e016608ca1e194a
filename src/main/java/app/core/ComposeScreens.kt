package app.core

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry

/** The TV graph's destinations that need nothing from the graph: live TV and the sports events. */
object ComposeScreens {
    val liveTvContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        LiveTvScreen(null, hiltViewModel())
    }

    val eventsContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        TvEventsScreen(null)
    }
}

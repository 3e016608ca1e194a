/*
 * Renders the home screen header for the Turkish drama section, with a view-all action built from
 * the NavController and 6.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import norrarix.ott.R

class HomeSectionItem2(
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        compactSectionHeader(
            title = stringResource(R.string.section_turkish_drama),
            onViewAll = remember(navController) {
                NavigationAction(navController, 6)
            },
        )
    }
}

/*
 * Builds a lazy-list item that shows the trending-today section header, whose view-all action
 * navigates to the "trending" route.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import norrarix.ott.R

class TrendingSectionItem(val navController: NavController) {

    operator fun invoke(): @Composable LazyItemScope.() -> Unit = {
        val title = stringResource(R.string.section_trending_today)
        val onSeeAllClick = remember(navController) { { navController.navigate("trending") } }
        compactSectionHeader(title = title, onViewAll = onSeeAllClick)
    }
}

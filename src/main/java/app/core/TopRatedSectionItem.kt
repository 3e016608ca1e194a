/*
 * Adds one lazy-list item holding the top-rated TV section header. Its view-all action navigates
 * to the category route with "top_rated" appended.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import norrarix.ott.R

fun LazyListScope.TopRatedSectionItem(
    navController: NavController
) {
    item {
        compactSectionHeader(
            title = stringResource(R.string.section_top_rated_tv),
            onViewAll = { navController.navigate("${Screen.Category.route}/top_rated") }
        )
    }
}

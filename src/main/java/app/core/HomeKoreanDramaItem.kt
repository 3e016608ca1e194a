/*
 * Adds a Korean drama section header to a lazy list, using the localized section title and a
 * navigation action built from the held NavController.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import norrarix.ott.R

class HomeKoreanDramaItem(val navController: NavController) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // remember is keyed on navController, so the NavigationAction is rebuilt only when a
        // different controller is passed in.
        compactSectionHeader(stringResource(R.string.section_korean_drama), remember(navController) { NavigationAction(this@HomeKoreanDramaItem.navController, 7) })
    }
}

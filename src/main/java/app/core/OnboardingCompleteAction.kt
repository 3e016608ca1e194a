/*
 * Completes onboarding through the view model with the stored server selection,
 * ItemSelectionValue.ALL and true, and passes a NavigationAction built from the NavController and
 * 21.
 */
package app.core

import androidx.navigation.NavController
import norrarix.ott.presentation.onboarding.OnboardingViewModel

internal class OnboardingCompleteAction(
    val viewModel: OnboardingViewModel,
    val serverSelectionId: String,
    val navController: NavController,
) {
    operator fun invoke() {
        viewModel.complete(
            serverSelectionId,
            ItemSelectionValue.ALL,
            true,
            NavigationAction(navController, 21),
        )
    }
}

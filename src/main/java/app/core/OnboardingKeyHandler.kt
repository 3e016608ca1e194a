/*
 * Drives a vertical onboarding option list from the keyboard or remote. Up and Down move
 * selectedIndex, held within the bounds of onboardingOptions. Enter-type keys commit the selected
 * option's id by launching a coroutine in the given scope. That coroutine suspends on
 * viewModel.completeOnboarding and only navigates to auth after it returns.
 */
package app.core

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.navigation.NavController
import norrarix.ott.presentation.onboarding.OnboardingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class OnboardingKeyHandler(
    private val selectedIndex: MutableIntState,
    private val scope: CoroutineScope,
    private val viewModel: OnboardingViewModel,
    private val navController: NavController
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types return false, so only presses are consumed.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionUp -> {
                if (selectedIndex.intValue > 0) selectedIndex.intValue--
                true
            }
            Key.DirectionDown -> {
                // At either end the index stays put, but the key is still consumed.
                if (selectedIndex.intValue < onboardingOptions.lastIndex)
                    selectedIndex.intValue++
                true
            }
            Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> {
                val en = onboardingOptions[selectedIndex.intValue].id
                scope.launch {
                    viewModel.completeOnboarding(en)
                    navController.navigate("auth") {
                        // Popping onboarding inclusively keeps Back from returning to it, and
                        // launchSingleTop keeps a repeated Enter from stacking a second auth while
                        // it is already on top.
                        popUpTo("onboarding") { inclusive = true }
                        launchSingleTop = true
                    }
                }
                true
            }
            else -> false
        }
    }
}

/*
 * Shows the logo on the theme background with a spinner below it, and navigates as soon as the
 * view model's destination flow holds a route. The flow is collected as Compose state, so each new
 * value recomposes the screen and restarts the navigation effect.
 */
package norrarix.ott.presentation.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import app.core.SwitchLambda
import app.core.ThemeColors
import app.core.VerticalSpacer
import norrarix.ott.R

/**
 * The start destination: the logo and a spinner while the view model runs the startup steps.
 * Once it resolves a destination (update, onboarding, live TV or home) the splash is replaced by
 * it, so Back never returns here.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun SplashScreen(navController: NavController, viewModel: SplashViewModel) {
    val destination by viewModel.destination.collectAsState()
    // The effect is keyed on the destination, so it reruns only when the destination changes.
    // While the destination is null it does nothing, and recomposition alone never navigates twice
    // to the same route.
    LaunchedEffect(destination) {
        // The options block comes from SwitchLambda with selector 25, cast to NavOptionsBuilder's
        // receiver type. That cast is the reason the function suppresses unchecked-cast warnings.
        destination?.let { navController.navigate(it, SwitchLambda(25) as NavOptionsBuilder.() -> Unit) }
    }
    Column(
        modifier = Modifier.fillMaxSize().background(ThemeColors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        // Height is fixed at 200dp and width is capped at 280dp; Fit scales the logo to stay
        // within both without cropping.
        Image(
            painter = painterResource(R.drawable.moved_logo),
            contentDescription = stringResource(R.string.app_name),
            modifier = Modifier.height(200.dp).widthIn(max = 280.dp),
            contentScale = ContentScale.Fit,
        )
        VerticalSpacer(32.dp)
        CircularProgressIndicator(color = ThemeColors.accent)
    }
}

/*
 * Draws the first onboarding step as a full-screen, centred column: the app logo, a welcome title,
 * a dimmed subtitle and then the language picker. The class is invoked as composable content and
 * receives the inner padding of its container. Its fields are not used by the column itself. They
 * are forwarded unchanged to LanguageList, which renders the picker with the given spacing, list
 * state, fling behaviour, coroutine scope, language state and selection callback.
 */
package app.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.R

/**
 * spacingTop, spacingBottom and listPadding arrive as plain Float values, and only LanguageList
 * decides how they are used.
 */
class LanguageStepContent2(
    val spacingTop: Float,
    val spacingBottom: Float,
    val listState: LazyListState,
    val flingBehavior: FlingBehavior,
    val onLanguageSelected: (String) -> Unit,
    val scope: CoroutineScope,
    val listPadding: Float,
    val languageState: State<*>
) {
    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Modifier order matters here: the container's inner padding is applied first, then 24 dp
        // on each side, then the status bar insets. All three add together, so content is inset by
        // their sum.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 24.dp)
                .statusBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            VerticalSpacer(20.dp, Modifier)
            // The logo is capped at 200 dp high and 280 dp wide. ContentScale.Fit keeps its aspect
            // ratio, so the drawn image can be smaller than the box in one dimension.
            Image(
                painter = painterResource(R.drawable.moved_logo),
                contentDescription = stringResource(R.string.app_name),
                modifier = Modifier.height(200.dp).widthIn(max = 280.dp),
                contentScale = ContentScale.Fit
            )
            VerticalSpacer(20.dp, Modifier)
            Text(
                text = stringResource(R.string.onboarding_welcome),
                color = Color.White,
                fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineLarge
            )
            VerticalSpacer(10.dp, Modifier)
            // The subtitle uses white at half opacity so it reads as secondary to the title above
            // it.
            Text(
                text = stringResource(R.string.onboarding_step1_subtitle),
                color = Color.White.copy(alpha = 0.5f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            // The list content is wrapped as a remembered composable lambda. The cast gives it the
            // no-argument composable type that CompositionLocalProvider expects for its content.
            Spacer(Modifier.height(17.dp))
            // The language list is always laid out left-to-right, whatever the system direction.
            CompositionLocalProvider(
                LocalLayoutDirection provides LayoutDirection.Ltr,
                rememberComposableLambda(
                    -722551961,
                    true,
                    LanguageList(
                        spacingTop, spacingBottom, listState, flingBehavior, onLanguageSelected, scope,
                        listPadding, languageState
                    )
                ) as @Composable () -> Unit
            )
            // The trailing 24 dp gap keeps the language list off the bottom edge of the column.
            Spacer(Modifier.height(24.dp))
        }
    }
}

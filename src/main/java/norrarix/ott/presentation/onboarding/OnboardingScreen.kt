/*
 * Drives first-run onboarding as a step counter animated by AnimatedContent. OnboardingScreen owns
 * the language, step and profile choice as remembered state and passes them down as MutableState.
 * LanguageStep and ProfileStep write the choice, and the screen reads it when a step's button
 * fires. The phone path completes through OnboardingViewModel.complete, whose callback does the
 * navigation. ProfileChoice renders one selectable row, showing selection and focus through its
 * border.
 */
package norrarix.ott.presentation.onboarding

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import app.core.ContextPermissions
import app.core.ItemSelectionValue
import app.core.LanguageStepContent
import app.core.LanguageStepContent2
import app.core.OnboardingCompleteAction
import app.core.ProfileStepContent
import app.core.StateSetter
import app.core.SwitchLambda
import app.core.ThemeColors
import app.core.VerticalSpacer
import app.core.onboardingOptions
import java.util.Locale
import norrarix.ott.R

/**
 * First-run onboarding. Step 1 picks the app language; on a TV that completes onboarding (all
 * content, TV mode). On a phone step 2 picks the app profile, then onboarding completes and the
 * profile's start screen (live TV or home) replaces onboarding.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun OnboardingScreen(navController: NavController, viewModel: OnboardingViewModel) {
    val context = LocalContext.current
    // Computed once per context; either check marks the device as a TV, which skips the profile
    // step.
    val isTv = remember(context) { ContextPermissions.isTelevision(context) || ContextPermissions.isLeanbackDevice(context) }
    // The device language is preselected when it is offered, else English (the stored default).
    val language = remember {
        // Example: a device language of "tr" is preselected only if onboardingOptions has an entry
        // with id "tr"; otherwise the state starts as "en".
        mutableStateOf<String?>(onboardingOptions.firstOrNull { it.id == Locale.getDefault().language }?.id ?: "en")
    }
    // Starts at 1; in this screen only the language step's button sets it to 2, and only Back sets
    // it to 1.
    val step = remember { mutableIntStateOf(1) }
    // Starts at ALL so the profile step opens with a highlighted row; the nullable type is why
    // readers fall back to ALL.
    val selection = remember { mutableStateOf<ItemSelectionValue?>(ItemSelectionValue.ALL) }

    // Enabled only on the profile step, so Back there returns to the language step; on step 1 the
    // press passes through to the default handling.
    BackHandler(enabled = step.intValue == 2) { step.intValue = 1 }

    // Animates between step values; the transition spec from SwitchLambda(1) is cast to the type
    // AnimatedContent expects, the unchecked cast this function suppresses.
    AnimatedContent(
        targetState = step.intValue,
        modifier = Modifier.fillMaxSize().background(ThemeColors.background),
        transitionSpec = SwitchLambda(1) as AnimatedContentTransitionScope<Int>.() -> ContentTransform,
        label = "onboarding_step",
    ) { current ->
        when (current) {
            1 -> LanguageStep(language) {
                // The language state is nullable, so "en" covers a null selection.
                val chosen = language.value ?: "en"
                // On a TV the completion action is built and invoked at once, so step 2 is never
                // shown there.
                if (isTv) OnboardingCompleteAction(viewModel, chosen, navController)() else step.intValue = 2
            }
            else -> ProfileStep(selection) {
                // Read when the button fires, so the last row tapped wins.
                val profile = selection.value ?: ItemSelectionValue.ALL
                // tvMode is false on this path; navigation waits for the callback, because
                // complete returns as soon as it launches its coroutine.
                viewModel.complete(language.value ?: "en", profile, false) {
                    // Example: LIVE_TV opens "live_tv"; ALL, or any other value, opens "home".
                    val route = if (profile == ItemSelectionValue.LIVE_TV) "live_tv" else "home"
                    // The nav options come from SwitchLambda(5), cast to the builder lambda type.
                    navController.navigate(route, SwitchLambda(5) as NavOptionsBuilder.() -> Unit)
                }
            }
        }
    }
}

/**
 * Owns the list state, snap fling and coroutine scope of the language list, and hands them, with
 * the shared language state, to the content builders.
 */
@Composable
private fun LanguageStep(language: MutableState<String?>, onNext: () -> Unit) {
    val listState = rememberLazyListState()
    // The snap fling is built from listState, so it snaps the same list the content scrolls.
    val flingBehavior = rememberSnapFlingBehavior(listState)
    val scope = rememberCoroutineScope()
    // Remembered per language state, so recompositions pass the same selection handler instead of
    // a new one each time.
    val onLanguageSelected = remember(language) { StateSetter(17, language) }
    // LanguageStepContent2 returns content that is invoked with the scaffold padding, so the list
    // stays clear of the bottom bar, which receives onNext.
    Scaffold(containerColor = ThemeColors.background, bottomBar = { LanguageStepContent(onNext) }) { padding ->
        LanguageStepContent2(8f, 8f, listState, flingBehavior, onLanguageSelected, scope, 12f, language)(padding)
    }
}

/** The profiles offered at onboarding, each with its icon; the stored value is the enum name. */
private val profileChoices: List<Pair<ItemSelectionValue, ImageVector>> = listOf(
    ItemSelectionValue.ALL to Icons.Outlined.Apps,
    ItemSelectionValue.LIVE_TV to Icons.Outlined.LiveTv,
)

/**
 * A tap on any ProfileChoice writes that profile into the shared selection that OnboardingScreen
 * reads on continue.
 */
@Composable
private fun ProfileStep(selection: MutableState<ItemSelectionValue?>, onContinue: () -> Unit) {
    // The scaffold padding is applied before the horizontal and status-bar padding, so the content
    // clears both the bottom bar and the status bar.
    Scaffold(containerColor = ThemeColors.background, bottomBar = { ProfileStepContent(onContinue) }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 24.dp)
                .statusBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            VerticalSpacer(20.dp)
            Image(
                painter = painterResource(R.drawable.moved_logo),
                contentDescription = stringResource(R.string.app_name),
                modifier = Modifier.height(120.dp).widthIn(max = 220.dp),
                contentScale = ContentScale.Fit,
            )
            Text(
                text = stringResource(R.string.onboarding_welcome),
                color = Color.White,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text(
                text = stringResource(R.string.onboarding_choose_profile),
                color = Color.White.copy(alpha = 0.7f),
                style = MaterialTheme.typography.bodyLarge,
            )
            VerticalSpacer(12.dp)
            // The label for ALL is the generic all-filter string; every other profile gets the
            // live TV string.
            profileChoices.forEach { (profile, icon) ->
                ProfileChoice(
                    icon = icon,
                    label = stringResource(if (profile == ItemSelectionValue.ALL) R.string.filter_all else R.string.onboarding_profile_live_tv),
                    selected = selection.value == profile,
                ) { selection.value = profile }
            }
        }
    }
}

/**
 * Selection and focus are tracked separately, so a D-pad focus ring shows on an unselected row
 * too.
 */
@Composable
private fun ProfileChoice(icon: ImageVector, label: String?, selected: Boolean, onClick: () -> Unit) {
    // Local to this row and updated by onFocusChanged; it affects only the border.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(16.dp)
    // Order matters: clip comes before background and border, so both stay inside the rounded
    // shape, and onFocusChanged sits before clickable, so it observes the focus of the clickable
    // node.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 480.dp)
            .height(64.dp)
            .clip(shape)
            .background(if (selected) ThemeColors.accent.copy(alpha = 0.15f) else ThemeColors.surface)
            .border(2.dp, if (selected || focused) ThemeColors.accent else Color.Transparent, shape)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The tint switches to the accent when selected; the icon has no content description
        // because the label names the row.
        Icon(icon, contentDescription = null, tint = if (selected) ThemeColors.accent else Color.White)
        // A null label shows as empty text; weight(1f) pushes the check icon to the row's end.
        Text(
            text = label.orEmpty(),
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        // The check mark appears on the selected row only.
        if (selected) Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = ThemeColors.accent)
    }
}

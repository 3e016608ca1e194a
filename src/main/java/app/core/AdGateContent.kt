/*
 * Builds the body of an ad gate as a callable composable object, so an instance can be handed to
 * any API that expects composable content while carrying the gate's state. When Compose runs
 * invoke, it stacks a heading, instructions, a weighted ad area, a banner strip and a full-width
 * continue button. The ad area holds a countdown panel under an overlay. All state comes from the
 * caller: countdown drives the panel, focused is written by the button's focus callback and read
 * back to draw its border, and enabledState goes to the button's label content. The caller owns
 * focusRequester and moves focus to the button through it.
 */
package app.core

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

/**
 * Content of the ad gate dialog: title, instructions, ad area and the continue button.
 */
class AdGateContent(
    val adVisible: Boolean,
    val focusRequester: FocusRequester,
    val canDismiss: Boolean,
    val context: Context,
    val countdown: State<Int>,
    val focused: MutableState<Boolean>,
    val enabledState: State<Boolean>
) : @Composable () -> Unit {
    /**
     * Because invoke reads countdown.value and focused.value during composition, Compose
     * recomposes this content whenever either state changes. For example, countdown going from 5
     * to 4 redraws the panel with the new number.
     */
    @Composable
    override fun invoke() {
        // With fillMaxWidth, then fillMaxHeight, then padding, the column takes the whole space
        // its parent gives it, and its children sit 20dp inside every edge.
        val modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(20.dp)

        // Arrangement.Top packs the children from the top, and the weighted ad box below stretches
        // to fill the leftover height, so the button stays at the bottom.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.ad_watch_to_continue),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The instruction text is dimmed to 65% alpha and gets 16dp of space below it, which
            // separates the heading block from the ad area.
            Text(
                text = stringResource(R.string.ad_watch_instructions),
                modifier = Modifier.padding(top = 4.dp, bottom = 16.dp),
                color = Color.White.copy(alpha = 0.65f),
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )

            // weight(1f) works here because the box is a Column child. It gets the height left
            // after the fixed-height items (title, instructions, 16dp spacer, 52dp strip, 10dp gap
            // and 52dp button), so on short screens it shrinks instead of pushing the button off.
            Box(
                modifier = ModifierHelper.clipRounded(
                    Modifier.fillMaxWidth().weight(1f),
                    16f
                ),
                contentAlignment = Alignment.TopStart
            ) {
                // The row centers its children on both axes; with the side banners switched off,
                // the countdown panel is the only child laid out in it.
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left side banner, switched off
                    if (false) {
                        AdGateViews.HtmlBanner(
                            html = "\n<!DOCTYPE html>\n<html>\n<head>\n    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n    <style>\n        body { \n            margin: 0; \n            padding: 0; \n            background-color: #000000; \n            display: flex; \n            justify-content: center; \n            align-items: center; \n            height: 100vh; \n            overflow: hidden; \n        }\n    </style>\n</head>\n<body>\n    <script>\n        atOptions = {\n            'key' : 'YOUR_AD_KEY_300X250',\n            'format' : 'iframe',\n            'height' : 250,\n            'width' : 300,\n            'params' : {}\n        };\n    </script>\n    <script src=\"https://www.highrevenueformat.com/YOUR_AD_KEY_300X250/invoke.js\"></script>\n</body>\n</html>\n",
                            baseUrl = "https://www.highrevenueformat.com/",
                            modifier = ModifierHelper.clipRounded(Modifier.width(300.dp).fillMaxHeight(), 16f).background(Color.Black)
                        )
                        SpacerHelper.spacerWidth(16f, Modifier)
                    }
                    // weight(1f) lets the panel take all row width not used by other children. The
                    // black background is chained after clipRounded, so it is drawn within that
                    // helper's modifier.
                    AdGateViews.CountdownPanel(
                        seconds = countdown.value,
                        modifier = ModifierHelper.clipRounded(Modifier.weight(1f).fillMaxHeight(), 16f).background(Color.Black)
                    )
                    // Right side banner, switched off
                    if (false) {
                        SpacerHelper.spacerWidth(16f, Modifier)
                        AdGateViews.HtmlBanner(
                            html = "\n<!DOCTYPE html>\n<html>\n<head>\n    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n    <style>\n        body { \n            margin: 0; \n            padding: 0; \n            background-color: #000000; \n            display: flex; \n            justify-content: center; \n            align-items: center; \n            height: 100vh; \n            overflow: hidden; \n        }\n    </style>\n</head>\n<body>\n    <script>\n        atOptions = {\n            'key' : 'YOUR_AD_KEY_300X250',\n            'format' : 'iframe',\n            'height' : 250,\n            'width' : 300,\n            'params' : {}\n        };\n    </script>\n    <script src=\"https://www.highrevenueformat.com/YOUR_AD_KEY_300X250/invoke.js\"></script>\n</body>\n</html>\n",
                            baseUrl = "https://www.highrevenueformat.com/",
                            modifier = ModifierHelper.clipRounded(Modifier.width(300.dp).fillMaxHeight(), 16f).background(Color.Black)
                        )
                    }
                }
                // Declared after the Row inside the same Box, so Box draws it above the countdown
                // panel.
                AdBlurShieldOverlay(true)
            }

            // Fixed 16dp gap between the weighted ad area and the strip below it.
            Spacer(modifier = Modifier.height(16.dp))

            // 320x50 banner, switched off
            if (false) {
                val bannerModifier = Modifier
                    .width(320.dp)
                    .height(50.dp)

                Box(
                    modifier = ModifierHelper.borderRounded(
                        10f,
                        ModifierHelper.clipRounded(bannerModifier, 10f).background(Color.White.copy(alpha = 0.06f)),
                        1.dp,
                        Color.White.copy(alpha = 0.14f)
                    ),
                    contentAlignment = Alignment.TopStart
                ) {
                    AdGateViews.HtmlBanner(
                        html = "\n<!DOCTYPE html>\n<html>\n<head>\n<meta name=\"viewport\" content=\"width=320, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />\n<style>html, body { margin:0; padding:0; background:transparent; overflow:hidden; }\n  #ad { width:320px; height:50px; margin:0 auto; }</style>\n</head>\n<body>\n<div id=\"ad\">\n<script type=\"text/javascript\">\n  atOptions = {\n    'key' : 'YOUR_AD_KEY_320X50',\n    'format' : 'iframe',\n    'height' : 50,\n    'width' : 320,\n    'params' : {}\n  };\n</script>\n<script type=\"text/javascript\" src=\"https://www.highrevenueformat.com/YOUR_AD_KEY_320X50/invoke.js\"></script>\n</div>\n</body>\n</html>\n",
                        baseUrl = "https://www.highrevenueformat.com/",
                        modifier = Modifier.fillMaxSize()
                    )
                    AdBlurShieldOverlay(false)
                }
                ModifierHelper.spacerHeight(12f, Modifier)
            }

            if (true) {
                // A 52dp-high strip with a 12% white tint holds an HtmlBanner built from its
                // default arguments. The overlay declared after it is drawn on top, as in the ad
                // area.
                Box(
                    modifier = ModifierHelper.clipRounded(
                        Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        14f
                    ).background(Color.White.copy(alpha = 0.12f)),
                    contentAlignment = Alignment.TopStart
                ) {
                    AdGateViews.HtmlBanner(modifier = Modifier.fillMaxSize())
                    AdBlurShieldOverlay(false)
                }
                // A 10dp gap keeps the strip apart from the continue button below.
                ModifierHelper.spacerHeight(10f, Modifier)
            }

            // focusRequester and the focus callback sit in the chain that the button itself uses,
            // and the caller's requestFocus through focusRequester only works once this modifier
            // is attached. The border is 3dp when focused.value is true and 0dp otherwise, so only
            // the focused button shows a ring. remember keeps one FocusTracker across
            // recompositions instead of creating a new callback each time.
            val focusModifier = ModifierHelper.borderRounded(
                14f,
                Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .focusRequester(focusRequester)
                    .onFocusChanged(remember { FocusTracker(0, focused) }),
                if (focused.value) 3.dp else 0.dp,
                if (true) ThemeColors.accent else Color.Transparent
            )

            val shape = RoundedCornerShape(14.dp)
            // The disabled container uses the accent color at 35% alpha, so a disabled button
            // keeps the accent hue but looks faded.
            val colors = ButtonDefaults.buttonColors(
                containerColor = ThemeColors.accent,
                disabledContainerColor = ThemeColors.accent.copy(alpha = 0.35f)
            )

            // Keyed on context, so the same click action object is reused on every recomposition
            // and rebuilt only when a different context arrives.
            val onClick = remember(context) { AdGateClickAction(context, 0) }

            // The label is drawn by AdGateButtonContent, which receives enabledState, while the
            // button's own enabled flag is fixed to true here.
            Button(
                onClick = onClick,
                modifier = focusModifier,
                enabled = true,
                shape = shape,
                colors = colors,
                content = AdGateButtonContent(
                    enabled = true,
                    enabledState = enabledState
                )
            )
        }
    }
}

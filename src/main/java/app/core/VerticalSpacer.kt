package app.core

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A fixed vertical gap in a column. */
@Composable
fun VerticalSpacer(height: Dp, modifier: Modifier = Modifier) {
    Spacer(modifier.height(height))
}

/** Same gap, the height given in dp as a plain number. */
@Composable
fun VerticalSpacer(height: Int, modifier: Modifier = Modifier) {
    VerticalSpacer(height.dp, modifier)
}

package app.core

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Vertical gaps between the children of a Column. */
object ColumnSpacerHelper {
    /** Spacer(modifier.height(height.dp)) */
    @Composable
    fun vertical(height: Float, modifier: Modifier) = Spacer(modifier.height(height.dp))
}

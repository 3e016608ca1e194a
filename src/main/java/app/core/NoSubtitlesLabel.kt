/*
 * Shows the list item used when the chosen language has no subtitles: a full-width box 80 dp tall
 * with the localized text centered inside it.
 */
package app.core

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

/** Элемент списка: для выбранного языка нет субтитров. */
internal object NoSubtitlesLabel {
    /**
     * As an operator invoke on LazyItemScope it needs that receiver, so it can be used directly as
     * lazy item content. The text is white at half opacity and 13 sp.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Box(
            modifier = Modifier.Companion.fillMaxWidth().height(80.dp),
            contentAlignment = Alignment.Companion.Center
        ) {
            Text(
                text = stringResource(R.string.subtitles_none_for_language),
                color = Color.Companion.White.copy(alpha = 0.5f),
                fontSize = 13.sp
            )
        }
    }
}

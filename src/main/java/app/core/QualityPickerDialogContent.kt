/*
 * Wraps QualityPickerSheetBody in a rounded, elevated surface and forwards every argument to it
 * under the body's own parameter names.
 */
package app.core

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * محتوى نافذة اختيار الجودة.
 */
@Composable
fun qualityPickerDialogContent(
        details: ContentStateHolder,
        isLive: Boolean,
        isSeries: Boolean,
        selectedQuality: Int,
        selectedQualityState: MutableState<Any?>,
        snackbarState: SnackbarHostState,
        content: ((Any?, Int) -> Unit),
        listener: CoroutineScope,
        title: String,
        selectedIndexState: MutableState<Any?>,
        menuState: MutableState<Any?>,
        qualityOptions: List<Any?>,
        onSelect: (Any?) -> Unit,
        options: List<Any?>,
        onDismiss: (Any?) -> Unit,
) {
    // The sheet takes 92% of the available width and is capped at 460 dp of height, so a taller
    // body is clamped to that limit.
    Surface(
            modifier = Modifier.fillMaxWidth(0.92f).heightIn(max = 460.dp),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 4.dp,
    ) {
        // Arguments are matched by position in meaning, not by name: isLive drives showDownloads,
        // isSeries drives showTabs, selectedQuality becomes initialPage, listener is the
        // downloadManager, selectedIndexState becomes subtitleOptions, and onDismiss is the
        // onQualitySelected callback, so check the body's parameter before changing a caller.
        QualityPickerSheetBody(
                downloadSource = details,
                showDownloads = isLive,
                showTabs = isSeries,
                initialPage = selectedQuality,
                selectedLink = selectedQualityState,
                snackbarHostState = snackbarState,
                onDownload = content,
                downloadManager = listener,
                movieTitle = title,
                subtitleOptions = selectedIndexState,
                menuState = menuState,
                downloadItems = qualityOptions,
                onDownloadItemClick = onSelect,
                qualityOptions = options,
                onQualitySelected = onDismiss,
        )
    }
}

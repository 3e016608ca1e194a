package app.core

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

// Horizontal pointer drag gesture detection
internal suspend fun PointerInputScope.detect(
    dragState: MutableState<Float>,
    swipeState: MutableState<Float>,
    onSwipe: (Any?) -> Unit,
    threshold: Long
) = detectHorizontalDragGestures(ScreenLambda(this, dragState, swipeState, 7), DragAmountHandler(onSwipe, threshold, swipeState, dragState, 0), DragEndHandler(21, dragState), DragCancelHandler(this, swipeState, 1))

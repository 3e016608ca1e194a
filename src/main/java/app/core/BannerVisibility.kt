package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * On while a screen shows its content full screen: the phone shell then drops its bars and the
 * scaffold padding.
 */
object BannerVisibility {
    val visible: MutableState<Boolean> = mutableStateOf(false)
}

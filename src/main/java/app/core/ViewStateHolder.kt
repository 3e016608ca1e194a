/*
 * A process-wide singleton that holds one observable Compose boolean state, which starts as false.
 */
package app.core

import androidx.compose.runtime.mutableStateOf

internal object ViewStateHolder {
    val visibleState = mutableStateOf(false)
}

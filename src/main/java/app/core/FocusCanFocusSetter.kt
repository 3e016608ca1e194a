/*
 * Focus-properties block that sets canFocus from a flag fixed at construction.
 */
package app.core

import androidx.compose.ui.focus.FocusProperties

internal class FocusCanFocusSetter(private val canFocus: Boolean) : Function1<FocusProperties, Unit> {
    override fun invoke(properties: FocusProperties) {
        properties.canFocus = canFocus
    }
}

/*
 * Placement callback that puts a single measured child at the layout's start corner, using
 * placeRelative so right-to-left layouts mirror it.
 */
package app.core

import androidx.compose.ui.layout.Placeable

internal class PlaceRelativeLambda(private val placeable: Placeable) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(scope: Placeable.PlacementScope) : Unit {
        return with(scope) { placeable.placeRelative(0, 0) }
    }
}

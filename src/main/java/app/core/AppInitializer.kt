package app.core

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Sets up one argument of the TV graph's routes; [kind] picks which: 20 movieId, 21 tvId and
 * 23 mediaId are ints, 22 mediaType and 24 title are strings.
 */
class AppInitializer(private val kind: Int) : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.type = when (kind) {
            20, 21, 23 -> NavType.IntType
            else -> NavType.StringType
        }
    }
}

package app.core

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.activity.result.ActivityResultRegistryOwner

object ActivityResolver {

    /**
     * Defaults to null, so callers outside a provider fall through to the lookups below.
     */
    val localActivity = compositionLocalOf<ActivityResultRegistryOwner?> { null }

    @Composable
    fun currentActivity(): ActivityResultRegistryOwner? {
        // First: the value provided through the CompositionLocal
        localActivity.current?.let { return it }

        // Second: walk the View parent chain
        val view = LocalView.current
        // Checks the view and each View ancestor, taking the first whose context is an
        // ActivityResultRegistryOwner.
        val fromView = sequence {
            yield(view)
            var parent = view.parent
            while (parent is View) {
                yield(parent)
                parent = parent.parent
            }
        }.mapNotNull { it.context as? ActivityResultRegistryOwner }.firstOrNull()
        if (fromView != null) return fromView

        // Third: walk the ContextWrapper chain from LocalContext
        val context = LocalContext.current
        // Unwraps ContextWrapper layers. If none of them is an ActivityResultRegistryOwner, the result is null.
        val fromContext = sequence {
            var ctx: Context? = context
            while (ctx is ContextWrapper) {
                yield(ctx)
                ctx = ctx.baseContext
            }
        }.mapNotNull { it as? ActivityResultRegistryOwner }.firstOrNull()

        return fromContext
    }
}

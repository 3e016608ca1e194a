/*
 * Chooses a dub variant from variantsState and hands it to the view model, but only when no video
 * link is given and urlState holds no URL. An empty variant list leaves the selection unchanged. A
 * missing dubGroup or dubTrack is passed as 0.
 */
package app.core

import android.content.Context
import androidx.compose.runtime.State
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.presentation.details.InlinePlayerViewModel

/** Picks a default dub variant when neither a video link nor a URL is set. */
class DubVariantSelectLambda(
    private val videoLink: VideoLink?,
    private val viewModel: InlinePlayerViewModel,
    private val context: Context,
    private val dubGroup: Int?,
    private val dubTrack: Int?,
    private val urlState: State<String?>,
    private val variantsState: State<List<DubVariant>>,
) {
    suspend operator fun invoke() {
        if (videoLink != null) return
        val hasUrl = urlState.value != null

        if (hasUrl) return

        val variants = variantsState.value
        if (variants.isEmpty()) return

        // The exact-name check applies only to the first variant. The later fallbacks scan every
        // variant, and the last one falls back to the first variant.
        val defaultVariant = variants.first().takeIf { it.name == "مدبلج للعربية" }
            ?: variants.firstOrNull { it.name.contains("ترجمة") && it.name.contains("عرب") }
            ?: variants.firstOrNull { it.name.startsWith("Default") }
            ?: variants.first()

        viewModel.selectDubVariant(context, defaultVariant, dubGroup ?: 0, dubTrack ?: 0)
    }
}

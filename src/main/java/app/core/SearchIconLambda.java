/*
 * A stateless composable lambda, shared through INSTANCE, that draws the filled search icon with
 * the action_search string as its description, tinted with the theme's onBackground color.
 */
package app.core;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.SearchKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import norrarix.ott.R;

public final class SearchIconLambda implements Function2 {
    public static final SearchIconLambda INSTANCE = new SearchIconLambda();

    public SearchIconLambda() {
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i) {
        // Per Compose's convention, the low two bits of the change flags are 2 when the input is
        // unchanged. If the composer is also skipping, nothing is emitted and the group is
        // skipped.
        if ((i & 3) != 2 || !composer.getSkipping()) {
            // Trace events are sent only while a composition trace is recording, and the start and
            // end calls pair up around the icon.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-138283260, i, -1, "norrarix.ott.presentation.tvshows.ComposableSingletons$TvShowsScreenKt.lambda-1.<anonymous> (TvShowsScreen.kt:118)");
            }
            // The trailing 4 is the defaults mask for the third argument, so the null modifier
            // falls back to its default.
            IconKt.Icon_ww6aTOc_3(SearchKt.getSearch(Icons.Filled.INSTANCE), StringResources_androidKt.stringResource(R.string.action_search, composer, 0), null, MaterialTheme.INSTANCE.getColorScheme(composer, MaterialTheme.$stable).getOnBackground_0d7_KjU(), composer, 0, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }
}

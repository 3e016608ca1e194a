/*
 * Runs one of six composable bodies through a single Function4, chosen by the kind passed to the
 * constructor. Each call casts its four untyped arguments to match that kind. Navigation
 * destinations (kind 0, 3, 4 and any other value) take an AnimatedContentScope, a
 * NavBackStackEntry, a Composer and a number of changed flags. Lazy-list items (kinds 1 and 2)
 * take a LazyItemScope, an Int, a Composer and changed flags. Each branch wraps its content in
 * traceEventStart and traceEventEnd, but only while a trace is in progress. The companion creates
 * one shared instance per kind.
 */
package app.core

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.ComposeCompilerApi
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry

// Several composable lambdas share this class; kind selects which one runs.
@OptIn(ComposeCompilerApi::class)
class ComposableLambdaSwitch(private val kind: Int) : Function4<Any?, Any?, Any?, Any?, Unit> {
	/**
	 * The arguments arrive as Any?, so passing the wrong type for the current kind fails with a
	 * ClassCastException at the cast inside the branch, not at the call site.
	 */
	override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
		when (kind) {
		    0 -> {
		        val scope = p1 as AnimatedContentScope
		        val entry = p2 as NavBackStackEntry
		        val composer = p3 as Composer
		        val it = p4 as Number
		        // The changed value comes from ComposeUtils.checkedIntValue rather than a plain
		        // toInt. The call gets the flags together with the receiver scope, the entry and
		        // their parameter names.
		        val changed = ComposeUtils.checkedIntValue(it, scope, "\$this\$composable", entry, "it")
		        if (isTraceInProgress()) {
		            // This start call is closed by the traceEventEnd below it. A return added
		            // between the two would leave the trace section open.
		            traceEventStart(-1881494720, changed, -1,
		                "norrarix.ott.navigation.ComposableSingletons\$AppNavGraphKt.lambda-1.<anonymous> (AppNavGraph.kt:112)")
		        }
		        SettingsHeaderComposable.Content(composer, 0)
		        if (isTraceInProgress()) {
		            traceEventEnd()
		        }
		    }
		    1 -> {
		        // The scope and the Int are cast only to check their types. Neither value is kept.
		        p1 as LazyItemScope
		        (p2 as Number).toInt()
		        val composer = p3 as Composer
		        val changed = (p4 as Number).toInt()
		        // Nothing changed and the composer may skip this group
		        if ((changed and 0x81) == 128 && composer.skipping) {
		            // Skipping jumps to the end of the group, so the spacer call below does not
		            // run on this pass.
		            composer.skipToGroupEnd()
		        } else {
		            if (isTraceInProgress()) {
		                traceEventStart(-602628993, changed, -1,
		                    "norrarix.ott.presentation.home.ComposableSingletons\$HomeScreenKt.lambda-19.<anonymous> (HomeScreen.kt:619)")
		            }
		            // The first argument is null and the sizes are 182.dp and 125.dp. The last
		            // argument goes to Content as its changed-flags value.
		            SpacerItemComposable.Content(null, 182.dp, 125.dp, composer, 432)
		            if (isTraceInProgress()) {
		                traceEventEnd()
		            }
		        }
		    }
		    // This branch matches kind 1 except for the trace key and label.
		    2 -> {
		        p1 as LazyItemScope
		        (p2 as Number).toInt()
		        val composer = p3 as Composer
		        val changed = (p4 as Number).toInt()
		        // Nothing changed and the composer may skip this group
		        if ((changed and 0x81) == 128 && composer.skipping) {
		            composer.skipToGroupEnd()
		        } else {
		            if (isTraceInProgress()) {
		                traceEventStart(1910839973, changed, -1,
		                    "norrarix.ott.presentation.home.ComposableSingletons\$HomeScreenKt.lambda-21.<anonymous> (HomeScreen.kt:642)")
		            }
		            SpacerItemComposable.Content(null, 182.dp, 125.dp, composer, 432)
		            if (isTraceInProgress()) {
		                traceEventEnd()
		            }
		        }
		    }
		    3 -> {
		        val scope = p1 as AnimatedContentScope
		        val entry = p2 as NavBackStackEntry
		        p3 as Composer
		        val it = p4 as Number
		        val changed = ComposeUtils.checkedIntValue(it, scope, "\$this\$composable", entry, "it")
		        if (isTraceInProgress()) {
		            traceEventStart(631811763, changed, -1,
		                "norrarix.ott.ComposableSingletons\$MainActivityKt.lambda-1.<anonymous> (MainActivity.kt:171)")
		        }
		        if (isTraceInProgress()) {
		            traceEventEnd()
		        }
		    }
		    4 -> {
		        val scope = p1 as AnimatedContentScope
		        val entry = p2 as NavBackStackEntry
		        val composer = p3 as Composer
		        val it = p4 as Number
		        val changed = ComposeUtils.checkedIntValue(it, scope, "\$this\$composable", entry, "it")
		        if (isTraceInProgress()) {
		            traceEventStart(1448800118, changed, -1,
		                "norrarix.ott.presentation.tv.ComposableSingletons\$TvAppKt.lambda-1.<anonymous> (TvApp.kt:217)")
		        }
		        // LiveTvScreen receives null as its first argument and a changed value of 0, not
		        // the flags computed above.
		        LiveTvScreen(null, composer, 0)
		        if (isTraceInProgress()) {
		            traceEventEnd()
		        }
		    }
		    else -> {
		        // This branch runs for kind 5 (tvAppLambda2) and for any kind outside 0 to 4.
		        val scope = p1 as AnimatedContentScope
		        val entry = p2 as NavBackStackEntry
		        val composer = p3 as Composer
		        val it = p4 as Number
		        val changed = ComposeUtils.checkedIntValue(it, scope, "\$this\$composable", entry, "it")
		        if (isTraceInProgress()) {
		            traceEventStart(-637042697, changed, -1,
		                "norrarix.ott.presentation.tv.ComposableSingletons\$TvAppKt.lambda-2.<anonymous> (TvApp.kt:218)")
		        }
		        TvEventsScreen(null, composer, 0)
		        if (isTraceInProgress()) {
		            traceEventEnd()
		        }
		    }
		}
	}
	
	companion object {
	    val appNavGraphLambda1: ComposableLambdaSwitch = ComposableLambdaSwitch(0)
	    @JvmField val homeItemLambda19: ComposableLambdaSwitch = ComposableLambdaSwitch(1)
	    @JvmField val homeItemLambda21: ComposableLambdaSwitch = ComposableLambdaSwitch(2)
	    val mainActivityLambda1: ComposableLambdaSwitch = ComposableLambdaSwitch(3)
	    val tvAppLambda1: ComposableLambdaSwitch = ComposableLambdaSwitch(4)
	    val tvAppLambda2: ComposableLambdaSwitch = ComposableLambdaSwitch(5)
	}
}

/*
 * Renders the body of an animated screen by switching on kind and casting both the holder and the
 * animated state to the types that kind expects. Kinds 0 and 1 read the latest version name and
 * release notes from a State of UpdateInfo, and kind 1 picks a view for each update state subtype.
 * Every other kind passes the holder to TvSettingsScreen as a callback.
 */
package app.core

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import norrarix.ott.data.remote.update.UpdateInfo

/**
 * Shared content for animated screens: kind 0 is the TV update screen,
 * kind 1 the update screen, any other kind the settings route of the TV shell.
 */
class AnimatedScreenContent(
        val stateHolder: Any,
        val kind: Int,
    ) : @Composable (AnimatedContentScope, Any?) -> Unit {
        @Suppress("UNCHECKED_CAST")
        @Composable
        override fun invoke(
            p1: AnimatedContentScope,
            screenState: Any?
        ) {
            when (kind) {
                0 -> {
                    // These casts throw if the holder or the state does not match the kind, so
                    // callers must pair them correctly.
                    val ss = screenState as UpdateScreenState
                    // When the info is null, the version name and notes are both passed as null.
                    val upSel = stateHolder as State<UpdateInfo?>
                    UpdateAvailableContent(
                        ss,
                        upSel.value?.latestVersionName,
                        upSel.value?.releaseNotes
                    )
                }

                1 -> {
                    when (val ss = screenState as UpdateScreenState) {
                        is UpdateCheckingState -> showChecking()
                        is UpdateAvailableState -> {
                            val upSel = stateHolder as State<UpdateInfo?>
                            showAvailable(
                                upSel.value?.latestVersionName,
                                upSel.value?.releaseNotes
                            )
                        }

                        is UpdateUpToDateState -> showUpToDate()
                        is UpdateDownloadingState -> showDownloading(ss.progress)
                        is UpdateErrorState -> showError(ss)
                    }
                }

                else -> {
                    TvSettingsScreen(stateHolder as () -> Unit, null)
                }
            }
        }

    }

/*
 * Runs one of many small lambda bodies behind a single (Any?) -> Any? type, chosen by the kind
 * fixed at construction. The bodies cover slide-and-fade transitions, navigation pop-up rules,
 * regex and URL helpers, remote-config settings, grid spans, serializer lookup and mirror sort
 * ranks. Some kinds build further SwitchLambda instances and hand them to library builders, as 1
 * does with 2, 3 and 4, and 5 does with 6. Each body casts arg to the type it expects, so a
 * mismatched argument throws ClassCastException.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.core

import androidx.compose.animation.AnimatedContentScope
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.serializerOrNull
import android.content.pm.Signature
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import norrarix.ott.data.remote.aflaam.ServerGroup
import kotlin.reflect.KClass

// Shared (Any?) -> Any? implementation; kind selects which lambda body runs.
class SwitchLambda(val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        // Every kind not listed below, including negative ones, falls to the mirror alive rank at
        // the end.
        return when (kind) {
            0 -> {
                arg as Boolean
                Unit
            }
            1 -> { // Slide direction follows whether the target index is after the initial one
                val scope = arg as AnimatedContentTransitionScope<*>
                val enter: EnterTransition
                val exitOffset: SwitchLambda
                // With target 3 and initial 1, content enters from the full offset and leaves
                // toward the negative side. Equal indices take the else branch.
                if ((scope.targetState as Number).toInt() > (scope.initialState as Number).toInt()) {
                    enter = slideInHorizontally(initialOffsetX = SwitchLambda(2) as (Int) -> Int).plus(fadeIn())
                    exitOffset = SwitchLambda(3)
                } else {
                    enter = slideInHorizontally(initialOffsetX = SwitchLambda(4) as (Int) -> Int).plus(fadeIn())
                    exitOffset = SwitchLambda(2)
                }
                enter togetherWith slideOutHorizontally(targetOffsetX = exitOffset as (Int) -> Int).plus(fadeOut())
            }
            2 -> {
                // Returns the offset unchanged. Kinds 3 and 4 negate it, so offset 400 becomes
                // -400.
                arg as Int
            }
            3 -> {
                -(arg as Int)
            }
            4 -> {
                -(arg as Int)
            }
            5 -> { // NavOptionsBuilder builder
                (arg as NavOptionsBuilder).popUpTo("onboarding", SwitchLambda(6) as PopUpToBuilder.() -> Unit)
                Unit
            }
            6 -> { // PopUpToBuilder builder
                (arg as PopUpToBuilder).inclusive = true
                Unit
            }
            7 -> { // NavOptionsBuilder builder
                (arg as NavOptionsBuilder).popUpTo(0, SwitchLambda(8) as PopUpToBuilder.() -> Unit)
                Unit
            }
            8 -> { // PopUpToBuilder builder
                (arg as PopUpToBuilder).inclusive = true
                Unit
            }
            9 -> { // Protocol-relative URLs get an https: scheme
                val value = (arg as MatchResult).groupValues[1]
                if (value.startsWith("//")) "https:" + value else value
            }
            10 -> {
                (arg as String).contains("IDofTheMovie") || (arg as String).contains("/embed.php")
            }
            11 -> {
                (arg as FirebaseRemoteConfigSettings.Builder).minimumFetchIntervalInSeconds = 3600L
                Unit
            }
            12 -> { // Boolean it
                arg as Boolean
                // The Boolean is ignored, and updateState runs for either value.
                AppConfig.updateState()
                Unit
            }
            13 -> {
                (arg as ServerGroup).familyKey
            }
            14 -> { // LazyGridItemSpanScope span
                arg as LazyGridItemSpanScope
                // Spans 3 cells regardless of the scope's state. Kind 15 is identical.
                GridItemSpan(3)
            }
            15 -> { // LazyGridItemSpanScope span
                arg as LazyGridItemSpanScope
                GridItemSpan(3)
            }
            16 -> {
                arg as AnimatedContentScope
                Unit
            }
            17 -> { // Serializer for the class, else a polymorphic one where the class allows it
                val type = arg as KClass<*>
                // serializerOrNull yields null when no serializer is found. Only interfaces then
                // fall back to polymorphic, and anything else stays null.
                type.serializerOrNull()
                    ?: if (type.java.isInterface) PolymorphicSerializer(type) else null
            }
            18 -> { // Same lookup as above, wrapped as nullable
                val type = arg as KClass<*>
                val serializer: KSerializer<out Any>? = type.serializerOrNull()
                    ?: if (type.java.isInterface) PolymorphicSerializer(type) else null
                // Returns null when no serializer was found; otherwise the serializer, made
                // nullable.
                if (serializer != null) serializer.nullable else null
            }
            19 -> { // Boolean locProvider
                arg as Boolean
                Unit
            }
            20 -> {
                (arg as MatchResult).value.toIntOrNull()
            }
            21 -> {
                (arg as MatchResult).value
            }
            22 -> { // Image and thumbnail URLs
                val l = (arg as String).lowercase()
                l.endsWith(".jpg") || l.endsWith(".png") || l.contains("thumb") || l.contains("sprite")
            }
            23 -> { // Byte as two uppercase hex digits
                "%02X".format(arg as Byte)
            }
            24 -> {
                (arg as Signature).toByteArray()
            }
            25 -> { // NavOptionsBuilder builder
                (arg as NavOptionsBuilder).popUpTo("splash", SwitchLambda(26) as PopUpToBuilder.() -> Unit)
                Unit
            }
            26 -> { // PopUpToBuilder builder
                (arg as PopUpToBuilder).inclusive = true
                Unit
            }
            27 -> { // Boolean locProvider
                arg as Boolean
                Unit
            }
            28 -> { // Sort rank: sharecloudy first, then uqload, then the rest
                (arg as MirrorEntry).let {
                    // The provider must match exactly, but the host only has to contain the word.
                    // A provider "x" with a host containing "uqload" ranks 1.
                    if (it.provider == "sharecloudy" || it.host.contains("sharecloudy")) {
                        0
                    } else if (it.provider == "uqload" || it.host.contains("uqload")) {
                        1
                    } else {
                        2
                    }
                }
            }
            else -> { // Sort rank: alive entries first
                // Alive entries rank 0 and dead ones 1, so an ascending sort puts alive entries
                // first.
                if ((arg as MirrorEntry).alive) 0 else 1
            }
        }
    }
}

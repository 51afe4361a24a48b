package app.chat2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

/**
 * Registers a route whose content is a lowered composable object, a Function4 of (AnimatedContentScope,
 * NavBackStackEntry, Composer, changed), as the route contents of AppNavGraphBuilder are written. The library's
 * `composable` takes a @Composable lambda, which such an object is at run time.
 */
@Suppress("UNCHECKED_CAST")
fun NavGraphBuilder.composable(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    content: Function4<*, *, *, *, *>,
) = composable(route, arguments, content = content as @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit)

package app.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Calls a library @Composable from lowered code, which holds the composer and the changed flags by hand
 * (a non-@Composable FunctionN object): `composeCall(composer, 0) { stringResource(id) }`.
 */
@Suppress("UNCHECKED_CAST")
fun <R> composeCall(composer: Composer, changed: Int, block: @Composable () -> R): R =
    (block as (Composer, Int) -> R).invoke(composer, changed)

package app.scope

import kotlinx.coroutines.CoroutineScope

/** The navigation graph's name for the composition's coroutine scopes. */
typealias UiScope = CoroutineScope

package app.ui

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.ComposableLambdaImpl

/**
 * A composable lambda: [block] drawn under the group [key] (the Compose runtime's lambda holder,
 * with the key and the body first).
 */
class ComposableContent(key: Int, block: Any, tracked: Boolean) :
    ComposableLambda by ComposableLambdaImpl(key, tracked, block)

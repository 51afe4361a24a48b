/*
 * Finds the CodexOwner for the current composition. It tries the OWNER_LOCAL composition local
 * first, which is null by default. Next it tries the nearest View that implements CodexOwner,
 * starting at LocalView and walking parents. Last it tries the Context wrapper chain.
 */
package app.compose

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import app.runtime.CodexOwner

val OWNER_LOCAL =
    compositionLocalOf<CodexOwner?> { null }

// Falls back to the view hierarchy, then to the context chain.
@Composable
fun resolveOwner(): CodexOwner? =
    OWNER_LOCAL.current
        ?: generateSequence(LocalView.current) { it.parent as? View }
            .mapNotNull { it as? CodexOwner }
            .firstOrNull()
        ?: LocalContext.current.toAppOwner()

/**
 * Follows baseContext links and returns the first wrapper that is a CodexOwner. It stops with null
 * at the first context that is not a ContextWrapper, and tailrec turns the recursion into a loop.
 */
tailrec fun Context.toAppOwner(): CodexOwner? =
    if (this !is ContextWrapper) {
        null
    } else if (this is CodexOwner) {
        this
    } else {
        baseContext.toAppOwner()
    }

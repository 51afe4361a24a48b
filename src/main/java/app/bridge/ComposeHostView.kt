package app.bridge

import android.view.View
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.toAndroidFocusDirection
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.toAndroidRect
import androidx.compose.ui.platform.AndroidComposeView

/** The Compose host view as FunctionAdapter kind 0 and ValueGetter name it. */
internal typealias ComposeHostView = AndroidComposeView

/**
 * The focus request the focus owner hands to its host view (FunctionAdapter kind 0): true when the
 * view already holds focus, else the view's own request in [direction] (down when none) from [rect].
 */
internal fun ComposeHostView.requestFocusFromOwner(direction: FocusDirection?, rect: Rect?): Boolean =
    isFocused || hasFocus() || requestFocus(direction?.toAndroidFocusDirection() ?: View.FOCUS_DOWN, rect?.toAndroidRect())

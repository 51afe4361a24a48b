/*
 * A laid-out text as its on-layout callbacks receive it; hasOverflow tells whether the text was cut
 * off by its bounds (ArchiveActionCallback variant 1 runs its action only then).
 */
package app.text

import androidx.compose.ui.text.TextLayoutResult

typealias TextLayout = TextLayoutResult

fun TextLayout.hasOverflow(): Boolean = hasVisualOverflow

/*
 * Draws one line of text in the theme's small-title style and the surface's content colour.
 */
package app.chat

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A settings card's section title. */
@Composable
fun StyledText(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurface)
}

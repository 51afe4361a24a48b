/*
 * What a text block of the transcript shows beside its text (ToolbarContent): the trailing
 * indicator while the text is still coming in.
 */
package app.chat

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

data class TextBlockState(val showIndicator: Boolean)

/** A small spinner under a text block that is still streaming. */
@Composable
internal fun TrailingIndicator() {
    CircularProgressIndicator(modifier = Modifier.padding(top = 4.dp).size(12.dp), strokeWidth = 1.5.dp)
}

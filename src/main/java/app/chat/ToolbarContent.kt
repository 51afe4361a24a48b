/*
 * Renders a text block with an optional trailing indicator, plus a variant that makes the same
 * content selectable.
 */
package app.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection

@Composable
internal fun ToolbarContent(
  text: AnnotatedString,
  textStyle: TextStyle,
  state: TextBlockState,
) {
  Column {
    // Content text direction takes its direction from the text itself, so right-to-left text lays
    // out correctly.
    Text(
      text = text,
      style = textStyle.copy(textDirection = TextDirection.Content),
    )
    // The indicator sits below the text because the parent is a Column.
    if (state.showIndicator) {
      TrailingIndicator()
    }
  }
}

@Composable
internal fun SelectableToolbarContent(
  text: AnnotatedString,
  textStyle: TextStyle,
  state: TextBlockState,
) {
  // The selection container wraps the same content unchanged, so both variants render identically.
  SelectionContainer {
    ToolbarContent(text, textStyle, state)
  }
}

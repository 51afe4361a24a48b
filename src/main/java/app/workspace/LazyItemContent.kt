/*
 * Renders one terminal line as a single clipped, non-wrapping row in a lazy list. The line's text
 * is padded, and each style span becomes a Compose span style, with inverse video swapping its
 * colors. A block cursor is painted over the focused line, and a long press on the row hands its
 * item to onSelect.
 */
package app.workspace

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun LazyItemScope.LazyItemContent(
    items: List<ResultItem>,
    selectedIndex: Int,
    onSelect: (ResultItem) -> Unit,
    focusIndex: Int?,
    index: Int,
) {
    val result = items[index]
    // The cursor column is only drawn on the focused line
    val cursor = selectedIndex.takeIf { index == focusIndex }
    // Padding keeps the cursor column inside the text: a cursor at 5 on a 3-character line pads it
    // to 6 characters. With no cursor the minimum length is 1, so an empty line still has height.
    val line = result.text.padEnd(maxOf(1, (cursor ?: -1) + 1))
    val text = buildAnnotatedString {
        append(line)
        for (span in result.spans) {
            val style = span.style
            val foreground = style.foreground?.let { Color(it) }
            var background = style.background?.let { Color(it) }
            // Inverse video swaps the colors, falling back to the terminal defaults
            val color = if (style.inverse) background ?: TerminalBackground else foreground
            // With inverse video, red text on no background becomes default-background text drawn
            // over red.
            if (style.inverse) {
                background = foreground ?: TerminalForeground
            }
            addStyle(
                SpanStyle(
                    color = color ?: Color.Unspecified,
                    fontWeight = if (style.bold) FontWeight.Bold else null,
                    fontStyle = if (style.italic) FontStyle.Italic else null,
                    background = background ?: Color.Unspecified,
                    textDecoration = if (style.underline) TextDecoration.Underline else null,
                ),
                span.start,
                span.end,
            )
        }
        // The cursor style is added after the spans so its inverted colors win on that one
        // character.
        if (cursor != null) {
            addStyle(SpanStyle(color = TerminalBackground, background = TerminalForeground), cursor, cursor + 1)
        }
    }
    Text(
        text = text,
        modifier = Modifier.pointerInput(result) { collectItem(this, onSelect, result) },
        color = TerminalForeground,
        overflow = TextOverflow.Clip,
        softWrap = false,
        maxLines = 1,
        style = TerminalTextStyle,
    )
}

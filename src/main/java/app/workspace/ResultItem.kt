/*
 * One terminal screen line as LazyItemContent draws it: its text and the styled character ranges
 * over it (end exclusive). The shell's buffer keeps no character attributes, so its lines come
 * without spans.
 */
package app.workspace

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp

data class ResultItem(val text: String, val spans: List<Span> = emptyList()) {
    /** Colours are ARGB ints; null is the terminal default. */
    data class Style(
        val foreground: Int? = null,
        val background: Int? = null,
        val inverse: Boolean = false,
        val bold: Boolean = false,
        val italic: Boolean = false,
        val underline: Boolean = false,
    )

    data class Span(val style: Style, val start: Int, val end: Int)
}

/** The terminal's default colours and its monospaced text (the cursor is drawn in swapped colours). */
val TerminalBackground = Color(0xFF1E1E1E)
val TerminalForeground = Color(0xFFD4D4D4)
val TerminalTextStyle = TextStyle(fontFamily = FontFamily.Monospace, fontSize = 13.sp)

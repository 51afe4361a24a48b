/*
 * The code viewer's line styles: the token pattern whose groups pick a theme colour (1 comments,
 * 2 string literals, 3 keywords, else numbers), the search-hit colours and the plain text colour.
 */
package app.workspace

import androidx.compose.ui.graphics.Color

object LineStyles {
    val tokenPattern = Regex(
        """(//.*|#.*|/\*.*?\*/)|("(?:[^"\\]|\\.)*"|'(?:[^'\\]|\\.)*')|""" +
            """\b(abstract|as|break|case|catch|class|const|continue|def|default|do|else|enum|export|extends|false|final|for|from|fun|function|if|import|in|interface|is|let|new|null|object|override|package|private|protected|public|return|static|super|switch|this|throw|true|try|type|val|var|when|while)\b|""" +
            """\b\d+(?:\.\d+)?\b""",
    )
    val matchColor = Color.Black
    val matchBackground = Color(0xFFFFD54F)
    val textColor = Color(0xFFD4D4D4)
}

/** The code viewer's line numbers (IndexLabelItem): a grey that stays behind the code on the dark syntax themes. */
val LineNumberColor = Color(0xFF858585)

package app.theme

import androidx.compose.ui.graphics.Color

/** The code viewer's token colours: a syntax theme, read by the viewer's token groups (see app.workspace.LineStyles). */
typealias CodeTheme = SyntaxTheme

/** Group 1: comments. */
val CodeTheme.firstGroupColor: Color get() = Color(comment.toULong())

/** Group 2: string literals. */
val CodeTheme.secondGroupColor: Color get() = Color(string.toULong())

/** Group 3: keywords. */
val CodeTheme.thirdGroupColor: Color get() = Color(keyword.toULong())

/** Any other token the pattern matches: numbers. */
val CodeTheme.defaultColor: Color get() = Color(number.toULong())

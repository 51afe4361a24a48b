/*
 * The app's font families: its bundled family (DefaultIcons.icons, regular and bold), and a
 * monospaced one for code and for numbers that should not shift as they change.
 */
package app.theme

import androidx.compose.ui.text.font.FontFamily

object AppFonts {
    val fontFamily: FontFamily get() = DefaultIcons.icons
    val mono: FontFamily = FontFamily.Monospace
    val numbers: FontFamily = FontFamily.Monospace
}

/** The code viewer's font (line numbers and code lines). */
val CodeFontFamily: FontFamily get() = AppFonts.mono

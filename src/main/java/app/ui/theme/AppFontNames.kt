/*
 * app.ui.theme callers name the app's font families here.
 */
package app.ui.theme

typealias AppFonts = app.theme.AppFonts

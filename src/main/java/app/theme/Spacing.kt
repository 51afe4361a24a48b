/*
 * The app's spacing steps under the name the usage lists read them by.
 */
package app.theme

typealias Spacing = SpacingDefaults

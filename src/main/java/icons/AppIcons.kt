/*
 * The app's named icons under the package the star button imports them from.
 */
package icons

typealias AppIcons = app.icons.AppIcons

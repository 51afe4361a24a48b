/*
 * The launcher that rememberLauncherForActivityResult hands to a screen; launch starts its
 * activity (or permission request) with the given input.
 */
package app.compose

import androidx.activity.result.ActivityResultLauncher

typealias DataSource = ActivityResultLauncher<Any?>

/** Asks for [permission] through a permission launcher (TaskDispatcher kind 14). */
fun DataSource.requestPermission(permission: String) = launch(permission)

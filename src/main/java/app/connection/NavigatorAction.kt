/*
 * A screen's no-argument navigation button over the NavHost's controller; kind 0 opens the settings
 * route (the workspaces screen's settings button).
 */
package app.connection

import androidx.navigation.NavController

class NavigatorAction(val navController: NavController, val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> navController.navigate("settings")
            else -> throw IllegalArgumentException("no navigation of kind $kind")
        }
    }
}

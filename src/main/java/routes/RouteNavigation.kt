/*
 * The local-runtime screen's navigation callbacks: 23 goes back, 24 opens the Android setup page
 * (runtime status, agents and development tools), 25 the settings.
 */
package routes

import androidx.navigation.NavHostController

class RouteNavigation(private val navController: NavHostController, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            24 -> navController.navigate("android-setup")
            25 -> navController.navigate("settings")
            else -> navController.popBackStack()
        }
    }
}

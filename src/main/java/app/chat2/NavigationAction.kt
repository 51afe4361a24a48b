/*
 * A destination's back callback (kind 4, the project list): leaves the screen.
 */
package app.chat2

import androidx.navigation.NavHostController

class NavigationAction(private val navController: NavHostController, private val kind: Int) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

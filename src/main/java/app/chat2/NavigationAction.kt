package app.chat2

import androidx.navigation.NavController

/** A screen's back button (kinds 3: inbox, 4: the route screens): leaves the screen. */
class NavigationAction(
    val navController: NavController,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}

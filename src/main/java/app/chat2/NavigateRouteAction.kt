package app.chat2

import androidx.navigation.NavController

/**
 * A screen's no-argument navigation button, picked by [kind]: kind 5 goes back, kind 6 opens the chat (a new session),
 * kind 9 opens the schedule editor for a new schedule.
 */
class NavigateRouteAction(
    val navController: NavController,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            5 -> navController.popBackStack()
            6 -> navController.navigate("chat")
            9 -> navController.navigate("schedule-edit")
            else -> throw IllegalArgumentException("no navigation of kind $kind")
        }
    }
}

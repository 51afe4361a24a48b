package app.chat2

import androidx.navigation.NavController

/**
 * A screen's no-argument navigation button, picked by [kind]: kind 5 goes back, kind 6 opens the chat (a new session),
 * kind 9 opens the schedule editor for a new schedule, kinds 12 to 25 the pages the settings page lists.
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
            // The main settings page's rows (settings2/SettingsScreenContent), 12 to 25.
            12 -> navController.navigate("settings-providers")
            13 -> navController.navigate("settings-agents")
            14 -> navController.navigate("settings-agent-instructions")
            15 -> navController.navigate("settings-project-actions")
            16 -> navController.navigate("settings-model-visibility")
            17 -> navController.navigate("local-runtime-management")
            18 -> navController.navigate("settings-mcp")
            19 -> navController.navigate("settings-voice")
            20 -> navController.navigate("settings-github")
            21 -> navController.navigate("workspaces")
            22 -> navController.navigate("android-setup")
            23 -> navController.navigate("usage")
            24 -> navController.navigate("archive")
            25 -> navController.navigate("settings-legal")
            else -> throw IllegalArgumentException("no navigation of kind $kind")
        }
    }
}

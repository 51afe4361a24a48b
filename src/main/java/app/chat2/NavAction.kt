/*
 * A screen's no-argument navigation button over the NavHost's controller: kind 1 goes back (usage),
 * 26 goes back and 27 opens the agent's MCP servers (Antigravity settings).
 */
package app.chat2

import androidx.navigation.NavController

class NavAction(private val navController: NavController, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            1, 26 -> navController.popBackStack()
            27 -> navController.navigate("settings-mcp-antigravity")
            else -> throw IllegalArgumentException("no navigation of kind $kind")
        }
        return Unit
    }
}

/*
 * Turns navigation callbacks into NavController actions. Kind 0 configures a NavOptionsBuilder
 * handed in by the caller. Kinds 1 to 3 navigate to schedule routes with an encoded id, and kind 4
 * opens a legal document by name. Any other kind opens the route that RouteUrls builds for a URL.
 */
package app.chat2

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder
import app.settings.DocumentEntry
import app.routing.NavigateLambda as RouteOptionsLambda
import app.settings2.RouteUrls

/** Navigation callbacks selected by [kind]. */
class NavigationHandler(
    val navController: NavController,
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val navController = navController
        when (kind) {
            0 -> {
                // Clear the back stack down to and including the start destination.
                val options = value as NavOptionsBuilder
                // The start destination's id is looked up from the current graph at call time, so
                // the pop target follows whatever graph is set.
                options.popUpTo(navController.graph.findStartDestination().id) {
                    inclusive = true
                }
                // With launchSingleTop, the destination is not stacked again when it is already on
                // top.
                options.launchSingleTop = true
            }
            1 -> {
                val scheduleId = value as String
                navController.navigate("schedule-detail/" + RouteUrls.encode(scheduleId), RouteOptionsLambda(27))
            }
            2 -> {
                val scheduleId = value as String
                // Kinds 2 and 3 build the same edit route and differ only in the
                // RouteOptionsLambda argument passed with it.
                navController.navigate("schedule-edit?scheduleId=" + RouteUrls.encode(scheduleId), RouteOptionsLambda(28))
            }
            3 -> {
                val id = value as String
                navController.navigate("schedule-edit?scheduleId=" + RouteUrls.encode(id), RouteOptionsLambda(29))
            }
            4 -> {
                val document = value as DocumentEntry
                val docId = document.name
                // The document name goes into the path as is, without RouteUrls.encode and without
                // navigation options.
                navController.navigate("settings-legal-document/$docId")
            }
            else -> {
                val url = value as String
                // Any kind above 4 lands here, so the value must be a String URL.
                navController.navigate(RouteUrls.browserRoute(url))
            }
        }
        return Unit
    }
}

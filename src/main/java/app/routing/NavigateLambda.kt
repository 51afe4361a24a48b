/*
 * Navigation options for a navigate call the app starts from code, selected by kind (25: the terminal route that
 * AnalyticsReportAction opens for a project action; 27-29: the schedule detail and edit routes of NavigationHandler,
 * which imports it under its other name RouteOptionsLambda). The destination is opened single-top, so a repeated request
 * does not stack a second copy of the screen, as the app's other code-started navigations do.
 */
package app.routing

import androidx.navigation.NavOptionsBuilder

class NavigateLambda(val kind: Int) : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.launchSingleTop = true
    }
}

package app.navigation

import androidx.navigation.NamedNavArgument
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType
import androidx.navigation.navArgument

/**
 * Declares the {scheduleId} argument of the schedule routes: kind 15 (schedule-detail, a path segment) is a required
 * string; kind 16 (schedule-edit, a query parameter) may be left out, so it is nullable and defaults to null.
 */
class ArgumentSetup(private val kind: Int) : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.type = NavType.StringType
        if (kind == 16) {
            builder.nullable = true
            builder.defaultValue = null
        }
    }
}

/** The schedule routes' {scheduleId} argument, declared by [setup]. */
fun navArgumentOf(setup: ArgumentSetup): NamedNavArgument = navArgument("scheduleId", setup)

/*
 * The route content AppNavGraphBuilder builds for schedule-detail/{scheduleId} (and, in its other form, for
 * settings-voice): a lowered Function4 (scope, back-stack entry, composer, changed) that shows the route's screen.
 */
package app.chat2

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.store.SettingsStore
import com.dalvaro.andcode.R
import app.compose.composeCall
import com.dalvaro.andcode.AndCodeApplication
import model.Schedule
import model.ScheduleRun
import scheduling.ScheduleRepository

@Suppress("UNCHECKED_CAST")
class DetailRouteContent : (Any?, Any?, Any?, Any?) -> Unit {
    private val content: @Composable (NavBackStackEntry) -> Unit

    /** schedule-detail: the schedule named by the route, its runs, run now and open a run's conversation. */
    constructor(
        navController: NavHostController,
        scheduleDetailState: MutableState<*>,
        scheduleRepository: ScheduleRepository,
        context: Context,
        currentSessionState: MutableState<*>,
        app: AndCodeApplication,
        scheduleState: MutableState<*>,
        scheduleRunState: MutableState<*>,
        pendingNavigationState: MutableState<*>,
    ) {
        content = { entry ->
            ScheduleDetailRoute(
                entry, navController, scheduleDetailState as MutableState<Schedule?>, scheduleRepository, context,
                currentSessionState as MutableState<String?>, app, scheduleState as State<List<Schedule>>,
                scheduleRunState as State<List<ScheduleRun>>, pendingNavigationState as MutableState<String?>,
            )
        }
    }

    /**
     * settings-voice: the voice settings (VoiceSettingsRoute) over the settings view model, with the microphone
     * permission request and the assistant's system settings.
     */
    constructor(
        settingsStore: SettingsStore,
        context: Context,
        loadProviders: () -> Any?,
        loadModels: () -> Any?,
        onRequestPermission: (Any?) -> Unit,
        onImportModel: () -> Unit,
        onboardingDone: () -> Boolean,
        onOpenAssistantSettings: () -> Unit,
        navController: NavHostController,
    ) {
        content = {
            VoiceSettingsRoute(
                settingsStore, context, { loadProviders() as? List<*> ?: emptyList<Any?>() }, { loadModels() as? List<*> ?: emptyList<Any?>() },
                { onRequestPermission(null) }, onOpenAssistantSettings, onImportModel, { onboardingDone() }, navController,
            )
        }
    }

    override fun invoke(scope: Any?, entry: Any?, composer: Any?, changed: Any?) {
        composeCall(composer as Composer, 0) { content(entry as NavBackStackEntry) }
    }
}

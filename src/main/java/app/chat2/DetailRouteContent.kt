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
     * settings-voice: the voice settings the graph hands over (the voice screen itself, VoiceSettingsRoute, is not in the
     * build): the assistant's system settings, the microphone permission and the voice-model file import.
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
        content = { VoiceSettings({ onRequestPermission(null) }, onImportModel, onOpenAssistantSettings, navController) }
    }

    override fun invoke(scope: Any?, entry: Any?, composer: Any?, changed: Any?) {
        composeCall(composer as Composer, 0) { content(entry as NavBackStackEntry) }
    }
}

@Composable
private fun VoiceSettings(
    onRequestPermission: () -> Unit,
    onImportModel: () -> Unit,
    onOpenAssistantSettings: () -> Unit,
    navController: NavHostController,
) {
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(Modifier.fillMaxWidth()) {
            TextButton(onClick = { navController.popBackStack() }) { Text(stringResource(R.string.back)) }
            Text(stringResource(R.string.settings_voice), Modifier.padding(12.dp))
        }
        TextButton(onClick = onRequestPermission) { Text(stringResource(R.string.settings_voice_microphone)) }
        TextButton(onClick = onImportModel) { Text(stringResource(R.string.settings_voice_import_model)) }
        TextButton(onClick = onOpenAssistantSettings) { Text(stringResource(R.string.assistant_settings)) }
    }
}

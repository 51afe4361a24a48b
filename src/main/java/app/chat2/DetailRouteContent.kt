/*
 * The route content AppNavGraphBuilder builds for schedule-detail/{scheduleId} (and, in its other form, for
 * settings-voice): a lowered Function4 (scope, back-stack entry, composer, changed) that shows the route's screen.
 */
package app.chat2

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.store.SettingsStore
import app.speech.SpeechModels
import app.workspace.LauncherStateAction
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
     * settings-voice: the voice settings (VoiceSettingsRoute) over the settings view model, with [contextAction]
     * (without a value it asks for the microphone; with one it opens that web address: the models' download page),
     * the assistant's system settings and [importModel], the model-file picker: the file it leaves in its holder is
     * installed as the speech language's model. [onboardingDone], the graph's onboarding flag, is not read here.
     */
    constructor(
        settingsStore: SettingsStore,
        context: Context,
        loadProviders: () -> Any?,
        loadModels: () -> Any?,
        contextAction: (Any?) -> Unit,
        importModel: LauncherStateAction,
        onboardingDone: () -> Boolean,
        onOpenAssistantSettings: () -> Unit,
        navController: NavHostController,
    ) {
        content = {
            val picked = importModel.state.value as Uri?
            LaunchedEffect(picked) {
                if (picked != null) {
                    settingsStore.speechModelManager.installFile(context, settingsStore.providersState.value.speechLanguage, picked)
                    (importModel.state as MutableState<Any?>).value = null
                }
            }
            VoiceSettingsRoute(
                settingsStore, context, { loadProviders() as? List<*> ?: emptyList<Any?>() }, { loadModels() as? List<*> ?: emptyList<Any?>() },
                { contextAction(null) }, onOpenAssistantSettings, importModel, { contextAction(SpeechModels.page()) }, navController,
            )
        }
    }

    override fun invoke(scope: Any?, entry: Any?, composer: Any?, changed: Any?) {
        composeCall(composer as Composer, 0) { content(entry as NavBackStackEntry) }
    }
}

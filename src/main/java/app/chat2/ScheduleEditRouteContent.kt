/*
 * The schedule-edit?scheduleId={scheduleId} route: the editor of the schedule the route names, or of a new one when
 * it names none. Saving stores the schedule through the repository (which sets its alarm) and leaves the route.
 */
package app.chat2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.compose.composeCall
import app.store.SettingsStore
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.R
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale
import java.util.UUID
import model.ScheduleSpec
import routes.RouteArguments
import scheduling.ScheduleRepository

/**
 * Route content called with four untyped arguments. Only the entry's arguments and the composer
 * are read when it runs. It looks up the named schedule among the ScheduleSpec values in
 * scheduleState and takes the new-schedule directory from workspaceState.
 */
class ScheduleEditRouteContent(
    val settingsStore: SettingsStore,
    val scheduleRepository: ScheduleRepository,
    val navController: NavHostController,
    val scheduleState: MutableState<*>,
    val scheduleListState: MutableState<*>,
    val workspaceState: MutableState<*>,
    val settingsState: MutableState<*>,
    val currentSessionState: MutableState<*>,
) : (Any?, Any?, Any?, Any?) -> Unit {
    override fun invoke(scope: Any?, entry: Any?, composer: Any?, changed: Any?) {
        // A missing argument gives null. Null, or an id that matches no stored spec, opens the
        // editor on a new schedule.
        val scheduleId = (entry as NavBackStackEntry).arguments?.getString("scheduleId")?.let(RouteArguments::decode)
        composeCall(composer as Composer, 0) {
            // A value that is not a list counts as empty, and elements that are not ScheduleSpec
            // are skipped. If ids repeat, the first match wins.
            val existing = (scheduleState.value as? List<*>).orEmpty().filterIsInstance<ScheduleSpec>().firstOrNull { it.id == scheduleId }
            // The workspace is used only when workspaceState holds a String; otherwise a new
            // schedule starts without a directory.
            ScheduleEditor(existing, workspaceState.value as? String, onBack = { navController.popBackStack() }) { schedule ->
                scheduleRepository.save(schedule)
                navController.popBackStack()
            }
        }
    }
}

/** The editor's fields; a new schedule starts in [directory] (the selected workspace), enabled. */
@Composable
private fun ScheduleEditor(existing: ScheduleSpec?, directory: String?, onBack: () -> Unit, onSave: (ScheduleSpec) -> Unit) {
    // A new schedule starts with empty id, name, prompt and runtime. Every field the editor does
    // not set keeps its ScheduleSpec default.
    val start = existing ?: ScheduleSpec(id = "", name = "", prompt = "", runtimeId = "", directory = directory)
    // Every field is keyed on existing. A different schedule, compared with equals, resets all
    // fields to its values and drops unsaved edits.
    var name by remember(existing) { mutableStateOf(start.name) }
    var prompt by remember(existing) { mutableStateOf(start.prompt) }
    var runtimeId by remember(existing) { mutableStateOf(start.runtimeId) }
    var dir by remember(existing) { mutableStateOf(start.directory.orEmpty()) }
    var time by remember(existing) { mutableStateOf(start.timeOfDay.orEmpty()) }
    var enabled by remember(existing) { mutableStateOf(start.isEnabled) }
    var agent by remember(existing) { mutableStateOf(start.agent.orEmpty()) }
    // The model field shows provider and model joined by "/", for example "p/m". When only one of
    // them is set, the field shows that part alone.
    var model by remember(existing) { mutableStateOf(listOfNotNull(start.providerId, start.modelId).joinToString("/")) }
    var alwaysAllow by remember(existing) { mutableStateOf(start.alwaysAllow) }
    var notify by remember(existing) { mutableStateOf(start.notify) }
    var retries by remember(existing) { mutableStateOf(start.retries.toString()) }
    var idleTimeout by remember(existing) { mutableStateOf(start.idleTimeoutMinutes.toString()) }
    var days by remember(existing) { mutableStateOf(start.daysOfWeek) }
    // The runtime is one of the registered runtimes (the app's runtime registry).
    val runtimes by (LocalContext.current.applicationContext as AndCodeApplication).runtimeRegistry().runtimes.collectAsState()
    // The model is "provider/model"; retries and the idle timeout are whole numbers (minutes), at least 0 and 1.
    val modelParts = model.trim().split('/', limit = 2)
    val modelValid = model.isBlank() || (modelParts.size == 2 && modelParts.all { it.isNotBlank() })
    // Both fields are trimmed before parsing. Retries " 3 " gives 3 and "-1" gives null; an idle
    // timeout of "0" gives null and marks the field as an error.
    val retriesValue = retries.trim().toIntOrNull()?.takeIf { it >= 0 }
    val idleValue = idleTimeout.trim().toIntOrNull()?.takeIf { it >= 1 }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(Modifier.fillMaxWidth()) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.back)) }
            Text(if (existing == null) stringResource(R.string.schedule_new) else existing.name, Modifier.weight(1f).padding(12.dp))
        }
        TextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_name)) })
        TextField(prompt, { prompt = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_prompt)) })
        Text(stringResource(R.string.schedule_runtime))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tapping a chip sets runtimeId. A stored runtimeId that matches no registered runtime
            // selects no chip but still passes the save check.
            runtimes.forEach { runtime ->
                FilterChip(selected = runtime.id == runtimeId, onClick = { runtimeId = runtime.id }, label = { Text(runtime.displayName) })
            }
        }
        TextField(agent, { agent = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_agent)) })
        TextField(model, { model = it }, Modifier.fillMaxWidth(), isError = !modelValid, label = { Text(stringResource(R.string.schedule_model)) })
        TextField(dir, { dir = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_directory)) })
        TextField(time, { time = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.schedule_time_of_day)) })
        Text(stringResource(R.string.schedule_days))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Days are kept as DayOfWeek values, 1 for Monday through 7 for Sunday. Chips appear
            // in that order with short names in the default locale, and tapping a chip adds or
            // removes its value.
            DayOfWeek.entries.forEach { day ->
                FilterChip(
                    selected = day.value in days,
                    onClick = { days = if (day.value in days) days - day.value else days + day.value },
                    label = { Text(day.getDisplayName(TextStyle.SHORT, Locale.getDefault())) },
                )
            }
        }
        TextField(retries, { retries = it }, Modifier.fillMaxWidth(), isError = retriesValue == null, label = { Text(stringResource(R.string.schedule_retries)) })
        TextField(idleTimeout, { idleTimeout = it }, Modifier.fillMaxWidth(), isError = idleValue == null, label = { Text(stringResource(R.string.schedule_idle_timeout)) })
        LabeledSwitch(R.string.schedule_always_allow, alwaysAllow) { alwaysAllow = it }
        LabeledSwitch(R.string.schedule_notify, notify) { notify = it }
        Switch(checked = enabled, onCheckedChange = { enabled = it })
        // The button requires a name, prompt and runtime that are not blank, a valid model, and
        // parsed retries and idle timeout. On save, a new schedule gets a random UUID while an
        // existing one keeps its id. A blank directory or time becomes null, but neither is
        // trimmed. A blank model clears both provider and model, and lastUpdatedAt is set to the
        // current time.
        Button(
            enabled = name.isNotBlank() && prompt.isNotBlank() && runtimeId.isNotBlank() && modelValid && retriesValue != null && idleValue != null,
            onClick = {
                onSave(
                    start.copy(
                        id = existing?.id ?: UUID.randomUUID().toString(),
                        name = name.trim(),
                        prompt = prompt,
                        runtimeId = runtimeId.trim(),
                        directory = dir.ifBlank { null },
                        timeOfDay = time.ifBlank { null },
                        isEnabled = enabled,
                        agent = agent.trim().ifBlank { null },
                        providerId = modelParts[0].trim().takeIf { model.isNotBlank() },
                        modelId = modelParts.getOrNull(1)?.trim()?.takeIf { model.isNotBlank() },
                        alwaysAllow = alwaysAllow,
                        notify = notify,
                        retries = retriesValue ?: 0,
                        idleTimeoutMinutes = idleValue ?: start.idleTimeoutMinutes,
                        daysOfWeek = days,
                        lastUpdatedAt = System.currentTimeMillis(),
                    ),
                )
            },
        ) { Text(stringResource(R.string.schedule_save)) }
    }
}

@Composable
private fun LabeledSwitch(label: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is toggleable, so a tap anywhere flips the value. The Switch has
    // onCheckedChange = null, so it only shows the state and leaves clicks to the row.
    Row(Modifier.fillMaxWidth().toggleable(checked) { onChange(it) }, verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(label), Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/*
 * The schedules route's screen: every schedule with its next start, its switch and its actions, the runs still going
 * with a stop button, and a notice while exact alarms are not allowed.
 */
package scheduling

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import java.time.Instant
import model.ScheduleRun
import model.ScheduleSpec

/**
 * [schedules] and [runs] are the store's lists; [runningIds] the ids of schedules whose run the service is executing.
 * [onMenu] opens the drawer, [onNew] the editor for a new schedule; [onOpen], [onEdit], [onStop] and [onDelete] take a
 * schedule id.
 */
@Composable
fun render(
    schedules: List<*>?,
    runs: List<*>?,
    runningIds: List<*>?,
    nextFireAt: (ScheduleSpec) -> Instant?,
    onMenu: () -> Unit,
    onNew: () -> Unit,
    onOpen: (String) -> Unit,
    onEdit: (String) -> Unit,
    onStop: (String) -> Unit,
    onDelete: (String) -> Unit,
    onSetEnabled: (String, Boolean) -> Unit,
    exactAlarmsAllowed: () -> Boolean,
    rescheduleAll: () -> Unit,
) {
    // These are the ids of schedules with a run going: those whose stored run is active, joined
    // with the service's running ids. The set drops duplicates, filterIsInstance drops elements of
    // other types, and a null list counts as empty. For example, an active run of "a" and running
    // ids ["a", "b"] give {"a", "b"}.
    val active = runs.orEmpty().filterIsInstance<ScheduleRun>().filter { it.isActive }.map { it.scheduleId }.toSet() +
        runningIds.orEmpty().filterIsInstance<String>()
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp)) {
            IconButton(onClick = onMenu) { Icon(Icons.Default.Menu, contentDescription = null) }
            Text(stringResource(R.string.schedules), Modifier.weight(1f).padding(12.dp))
            TextButton(onClick = onNew) { Text(stringResource(R.string.schedule_new)) }
        }
        // exactAlarmsAllowed is called on each composition. While it returns false, the notice and
        // a button that sets every alarm again appear above the list.
        if (!exactAlarmsAllowed()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
                Text(stringResource(R.string.schedule_exact_alarms_off), Modifier.weight(1f))
                TextButton(onClick = rescheduleAll) { Text(stringResource(R.string.schedule_reschedule_all)) }
            }
        }
        // Only ScheduleSpec elements are listed. When none are left, the empty message is shown
        // and return@Column skips the list, while the header and notice stay.
        val list = schedules.orEmpty().filterIsInstance<ScheduleSpec>()
        if (list.isEmpty()) {
            Text(stringResource(R.string.schedules_empty), Modifier.padding(16.dp))
            return@Column
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // Schedule ids key the items, so they must be unique within the list.
            items(list, key = { it.id }) { schedule ->
                Column(Modifier.fillMaxWidth().clickable { onOpen(schedule.id) }.padding(16.dp)) {
                    Row {
                        Text(schedule.name, Modifier.weight(1f))
                        // The switch shows isEnabled from the list it was given, and toggling only
                        // calls onSetEnabled, so it moves once a list with the new value arrives.
                        Switch(checked = schedule.isEnabled, onCheckedChange = { onSetEnabled(schedule.id, it) })
                    }
                    // Disabled schedules show no next start, and neither does one whose nextFireAt
                    // is null. The Instant prints as ISO-8601 in UTC.
                    if (schedule.isEnabled) nextFireAt(schedule)?.let { Text(stringResource(R.string.schedule_next_run, it.toString())) }
                    Row {
                        // Stop appears only for ids in active, so a schedule with no run going
                        // offers just edit and delete.
                        if (schedule.id in active) TextButton(onClick = { onStop(schedule.id) }) { Text(stringResource(R.string.schedule_stop)) }
                        TextButton(onClick = { onEdit(schedule.id) }) { Text(stringResource(R.string.schedule_edit)) }
                        TextButton(onClick = { onDelete(schedule.id) }) { Text(stringResource(R.string.delete)) }
                    }
                }
            }
        }
    }
}

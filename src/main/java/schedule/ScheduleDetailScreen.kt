/*
 * The schedule-detail route's screen: the schedule's name and prompt, run-now and edit buttons, and its runs, each
 * of which opens its conversation.
 */
package schedule

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import java.time.Instant
import model.Schedule
import model.ScheduleRun

/**
 * [onEditing] receives the schedule the editor opens with and [onEdit] its id; [onRunNow] receives the schedule and
 * [onOpenConversation] a run.
 */
@Composable
fun ScheduleDetailScreen(
    schedule: Schedule,
    runs: List<ScheduleRun>,
    onEditing: (Schedule?) -> Unit,
    onBack: () -> Unit,
    onEdit: (Any?) -> Any?,
    onRunNow: (Any?) -> Unit,
    onOpenConversation: (Any?) -> Unit,
) {
    // The header, prompt and buttons are composed before the runs, so they stay on screen whether
    // or not there are runs.
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp)) {
            TextButton(onClick = onBack) { Text(stringResource(R.string.back)) }
            Text(schedule.name, Modifier.weight(1f).padding(12.dp))
        }
        Text(schedule.prompt, Modifier.padding(horizontal = 16.dp))
        Row(Modifier.padding(8.dp)) {
            // Run now passes the whole schedule, not its id.
            TextButton(onClick = { onRunNow(schedule) }) { Text(stringResource(R.string.schedule_run_now)) }
            // onEditing runs before onEdit, so the editor's starting schedule is handed over
            // before onEdit gets the id. onEdit's return value is not used.
            TextButton(onClick = { onEditing(schedule); onEdit(schedule.id) }) { Text(stringResource(R.string.schedule_edit)) }
        }
        Text(stringResource(R.string.schedule_runs), Modifier.padding(16.dp))
        if (runs.isEmpty()) {
            Text(stringResource(R.string.schedule_no_runs), Modifier.padding(horizontal = 16.dp))
            // This ends the Column's content early, so with no runs the LazyColumn is never
            // composed.
            return@Column
        }
        LazyColumn(Modifier.fillMaxSize()) {
            // Runs are listed newest first by startedAt, using a sorted copy made on each
            // recomposition while runs itself is left as it is. Keys are run ids, which a
            // LazyColumn needs to be unique.
            items(runs.sortedByDescending { it.startedAt }, key = { it.id }) { run ->
                Column(Modifier.fillMaxWidth().clickable { onOpenConversation(run) }.padding(16.dp)) {
                    // startedAt is read as epoch milliseconds, and Instant's text is ISO-8601 in
                    // UTC, so 0 shows as 1970-01-01T00:00:00Z.
                    Text(run.status.name + " · " + Instant.ofEpochMilli(run.startedAt))
                    // A run with null output gets no second line.
                    run.output?.let { Text(it) }
                }
            }
        }
    }
}

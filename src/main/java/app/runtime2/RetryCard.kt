/*
 * Shows a run's pending retry as a small padded card: one line with the attempt number and its
 * reason, then the time of the next attempt when one is known.
 */
package app.runtime2

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.RunRetry
import java.text.DateFormat
import java.util.Date

/** The run's retry: its attempt and reason, and when the next attempt starts. */
@Composable
fun RetryCard(retry: RunRetry?) {
    // A null retry draws nothing, so callers can pass the run's retry as it is.
    retry ?: return
    Column(Modifier.fillMaxWidth().padding(8.dp)) {
        // A retry with no message falls back to the generic retry_message text as its reason.
        Text(
            stringResource(R.string.chat_retry_attempt, retry.attempt, retry.message ?: stringResource(R.string.retry_message)),
            style = MaterialTheme.typography.bodySmall,
        )
        // next is read as epoch milliseconds and shown in the default locale's time format; a null
        // next leaves this line out.
        retry.next?.let { Text(DateFormat.getTimeInstance().format(Date(it)), style = MaterialTheme.typography.labelSmall) }
    }
}

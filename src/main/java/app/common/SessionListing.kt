package app.common

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.home.SessionSummary

/** The sessions whose title or project path holds [query] (case-insensitive), in their order. */
fun filterSessions(query: String, sessions: List<SessionSummary>): List<SessionSummary> {
    val needle = query.trim()
    return sessions.filter { it.title.contains(needle, ignoreCase = true) || it.projectPath.contains(needle, ignoreCase = true) }
}

/** Newest first. */
fun sortSessions(sessions: List<SessionSummary>): List<SessionSummary> = sessions.sortedByDescending { it.updatedAt }

/** The key that groups sessions by project: the path without trailing slashes. */
fun projectKey(path: String): String = path.trim().trimEnd('/').ifEmpty { path.trim() }

/** A small pill with [status], in the primary colour when [ok] and the error colour otherwise. */
@Composable
fun StatusBadge(status: String, ok: Boolean) {
    val colors = MaterialTheme.colorScheme
    Surface(
        shape = RoundedCornerShape(50),
        color = if (ok) colors.primaryContainer else colors.errorContainer,
        contentColor = if (ok) colors.onPrimaryContainer else colors.onErrorContainer,
    ) {
        Text(status, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), style = MaterialTheme.typography.labelSmall)
    }
}

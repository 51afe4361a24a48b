/*
 * A drawer session's run state (a running session is tested before a finished unread one), and what the update card shows.
 */
package app.status

import androidx.compose.ui.graphics.vector.ImageVector

enum class SessionState { RUNNING, COMPLETED_UNREAD, IDLE }

/** The update card's icon, title and message; an error's message is raw text, shown monospace. */
data class ResultDisplay(val icon: ImageVector, val title: String, val message: String, val isError: Boolean)

package app.chat2

import app.status.SessionState as SessionStatus
import com.dalvaro.andcode.core.api.PullRequestStatus
import app.agent.Agent
/** A recent session shown in the drawer. */
internal data class DrawerRecentSession(
    @JvmField val id: String,
    val title: String,
    val relativeTime: String,
    val directory: String?,
    val isActive: Boolean,
    val hasUnread: Boolean,
    val status: SessionStatus,
    val hasAttention: Boolean = false,
    val runtimeId: String?,
    val agent: Agent?,
    val pullRequest: PullRequestStatus?,
    val isPinned: Boolean,
)
